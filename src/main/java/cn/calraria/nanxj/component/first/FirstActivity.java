/*
 * Shows a two-page login and register screen: a ViewPager hosting the login and register
 * fragments, a TabLayout with custom text tabs, and an app-version label whose margins, gravity
 * and logo size change with the selected tab. When an NFC tech-discovered intent arrives while the
 * register page is showing, the card id read from it is first looked up through IdCardCloundApi,
 * using the location held in the register fragment's view state. A found card is handed to the
 * fragment, while a failure or a null answer falls back to the fragment presenter's
 * doReadIDCardInfo. UI work from these callbacks is posted with runOnUiThread.
 */
package cn.calraria.nanxj.component.first;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.base.BaseActivity;
import cn.calraria.nanxj.base.BaseMvpViewStateFragment;
import cn.calraria.nanxj.component.login.LoginFragment;
import cn.calraria.nanxj.component.register.RegisterActivityFragment;
import cn.calraria.nanxj.component.register.RegisterViewState;
import cn.calraria.nanxj.model.idcardapi.IdCardCloundApi;
import cn.calraria.nanxj.model.idcardapi.IdCardInfo;
import cn.calraria.nanxj.util.CardReader;
import cn.calraria.nanxj.util.DimensionUtils;

import java.io.IOException;

import okhttp3.Request;

public class FirstActivity extends BaseActivity {
    /**
     * Pager position of RegisterActivityFragment, matching case 1 in PagerAdapter.getItem; it
     * decides both the label layout and whether NFC intents are handled.
     */
    private static final int TAB_ITEM_REGISTER = 1;
    private ViewPager viewPager;
    IdCardCloundApi cloundApi = new IdCardCloundApi();

    @Bind( R.id.topLinear)
    LinearLayout topLinear;
    @Bind(R.id.tabLayout)
    TabLayout tabLayout;
    @Bind(R.id.container)
    ViewGroup container;
    @Bind(R.id.tvAppVersion)
    TextView tvAppVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        // Must follow setContentView, since the binder looks the four fields up by id in the
        // inflated layout.
        ButterKnife.bind(this);

        tvAppVersion.setText("2.4.0.25.release");

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's page titles, so the loop below
        // that replaces their views has to run after it.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(pagerAdapter.getTabView(i));
        }

        // This listener moves the pager itself with setCurrentItem on each selection.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.i("first", "1");
                viewPager.setCurrentItem(tab.getPosition());

                // On the register tab the label gets 16dp margins on all sides, left gravity and a
                // half-size logo. For example, a logo with a minimum size of 200x100 px is drawn
                // at 100x50; on the other tab it is centered at full size with 80dp above and 50dp
                // below.
                final boolean hide = tab.getPosition() == TAB_ITEM_REGISTER;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvAppVersion.getLayoutParams();
                        if (hide) {
                            layoutParams.setMargins((int) DimensionUtils.dpToPx(getResources(),16),(int) DimensionUtils.dpToPx(getResources(),16),(int) DimensionUtils.dpToPx(getResources(),16),(int) DimensionUtils.dpToPx(getResources(),16));
                            layoutParams.gravity = Gravity.LEFT;
                            Drawable drawableTop = getResources().getDrawable(R.drawable.login_img_logo_normal);
                            // setCompoundDrawables draws with the bounds already set on the
                            // drawable, so the size chosen here is the size shown.
                            drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth() / 2, drawableTop.getMinimumHeight() / 2);
                            tvAppVersion.setCompoundDrawables(null, drawableTop, null, null);
                        } else {
                            layoutParams.setMargins(0, (int) DimensionUtils.dpToPx(getResources(),80), 0, (int) DimensionUtils.dpToPx(getResources(),50));
                            Drawable drawableTop = getResources().getDrawable(R.drawable.login_img_logo_normal);
                            drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
                            tvAppVersion.setCompoundDrawables(null, drawableTop, null, null);
                            layoutParams.gravity = Gravity.CENTER;
                        }

                        // Setting the params again makes the label lay out with the new margins
                        // and gravity.
                        tvAppVersion.setLayoutParams(layoutParams);
                    }
                });
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Only tech-discovered intents that arrive while the register page is current are handled;
        // all other new intents are passed to super and then dropped here.
        if (viewPager.getCurrentItem() == TAB_ITEM_REGISTER && NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            final String id = CardReader.load(intent);
            // For a FragmentPagerAdapter, instantiateItem returns the fragment already attached
            // for this position when one exists, so this reaches the register page the user sees.
            final RegisterActivityFragment fragment = (RegisterActivityFragment) viewPager.getAdapter()
                    .instantiateItem(viewPager, TAB_ITEM_REGISTER);
            // The cast requires the register fragment's view state to be a RegisterViewState; its
            // location goes with both the cloud query and the fallback read.
            final RegisterViewState vs = (RegisterViewState) fragment.getViewState();
            cloundApi.queryCardInfo(id, new IdCardCloundApi.QueryCard(vs.getLoc()), new IdCardCloundApi.QueryCardInfoCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    readFromDecodeServer(fragment, intent, id, vs);
                }

                @Override
                public void onResponse(final IdCardInfo cardInfo) throws IOException {
                    if (cardInfo == null) {
                        readFromDecodeServer(fragment, intent, id, vs);
                    } else {
                        // The fragment is updated on the UI thread because this callback is not
                        // assumed to run there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fragment.setIDCardReadSuccess(cardInfo);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Posts the fallback to the UI thread: the presenter is given no first argument, "NFC" as the
     * source, and the intent, card id and location.
     */
    private void readFromDecodeServer(final RegisterActivityFragment fragment, final Intent intent, final String id, final RegisterViewState vs) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.getPresenter().doReadIDCardInfo(null, "NFC", intent, id, vs.getLoc());
            }
        });
    }

    /**
     * Two pages whose count follows tabTitles, so getItem and getPageTitle see only positions 0
     * and 1.
     */
    class PagerAdapter extends FragmentPagerAdapter {
        String[] tabTitles = {"登录", "注册"};
        Context context;

        public PagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Stays null for any position other than 0 or 1, which getCount keeps from being
            // requested.
            BaseMvpViewStateFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new LoginFragment();
                    break;
                case 1:
                    fragment = new RegisterActivityFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        public View getTabView(int position) {
            // The layout's root must be a TextView; inflating with a null parent leaves it without
            // layout params from its parent.
            TextView tab = (TextView) LayoutInflater.from(FirstActivity.this).inflate(R.layout.view_tab_navigate_item, null);
            tab.setText(tabTitles[position]);
            tab.setTextColor(Color.WHITE);
            // Marks the first tab selected so its look matches the pager's starting page 0.
            if (position == 0) {
                tab.setSelected(true);
            }
            return tab;
        }
    }
}
