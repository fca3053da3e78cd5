/*
 * Hosts one fragment, named by class in the launching Intent, inside an activity shown as a
 * dialog. statNewFragment puts the fragment's class name and an optional argument Bundle into the
 * Intent. On a first start onCreate calls afterViews, which instantiates that class by reflection,
 * applies the arguments and places it in the frame. onTouchEvent consumes touch-downs outside the
 * window before Activity's default handling, which can finish a dialog-style activity on an
 * outside touch.
 */
package cn.calraria.nanxj.component.checkupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.calraria.nanxj.R;

/**
 * 把一个单独的Fragment放到Activity中以对话框显示
 */
public class DialogFromFragmentActivity extends FragmentActivity {
    Fragment fragment;
    String fragmentName;

    @Override
    protected void onCreate(Bundle bundle) {
        // Read before super.onCreate, so the name is already set whatever the superclass restores.
        fragmentName = getIntent().getStringExtra("fragmentName");
        super.onCreate(bundle);
        setContentView(R.layout.dialog_from_fragment);
        // A recreated activity gets its fragment back from the fragment manager
        if (bundle == null)
            afterViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOutOfBounds(this, event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // The slop adds a tolerance margin around the window edges.
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        // Coordinates are relative to the window, so negative values or values past the decor view
        // size lie outside; with width 600 and slop 16, x = 620 counts as outside but x = 610 does
        // not.
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    void afterViews() {
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        try {
            // The class must be a Fragment subclass with a public no-argument constructor;
            // otherwise the exception is logged and an empty transaction is committed, leaving the
            // frame empty.
            Class<?> fragmentCls = Class.forName(fragmentName);
            fragment = (Fragment) fragmentCls.newInstance();
            Bundle fb = getIntent().getBundleExtra("bundle");
            if (fb != null)
                fragment.setArguments(fb);
            tx.replace(R.id.frameMain, fragment);
        } catch (ClassNotFoundException e) {
            Log.e("FromFragmentActivity", e.getLocalizedMessage());
        } catch (InstantiationException e) {
            Log.e("FromFragmentActivity", e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            Log.e("FromFragmentActivity", e.getLocalizedMessage());
        }
        tx.commit();
    }

    /**
     * Variant without arguments, so the fragment's getArguments stays unset.
     */
    public static void statNewFragment(Context context, Class<?> cls) {
        Intent intent = new Intent(context, DialogFromFragmentActivity.class);
        intent.putExtra("fragmentName", cls.getName());
        context.startActivity(intent);
    }

    public static void statNewFragment(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, DialogFromFragmentActivity.class);
        intent.putExtra("fragmentName", cls.getName());
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }
}
