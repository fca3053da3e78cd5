/*
 * Checks that each screen's view state can be saved to a Bundle, taken through a Parcel, restored
 * into a new instance, and then replay the expected calls on its view. The replay helper does the
 * whole round trip. It applies the restored state to a dynamic proxy of the view interface, which
 * records every call as text: the method name, then each argument as describe renders it. The two
 * looped tests reach every state class in FORMS by reflection, since the classes share no typed
 * setter. The express state carries a location and a photo list, so it has its own test.
 */
package cn.calraria.nanxj.component;

import android.os.Bundle;
import android.os.Parcel;

import cn.calraria.nanxj.component.changepass.ChangePasswordView;
import cn.calraria.nanxj.component.changepass.ChangePasswordViewState;
import cn.calraria.nanxj.component.express.ExpressView;
import cn.calraria.nanxj.component.express.ExpressViewState;
import cn.calraria.nanxj.component.login.LoginView;
import cn.calraria.nanxj.component.login.LoginViewState;
import cn.calraria.nanxj.component.register.RegisterView;
import cn.calraria.nanxj.component.register.RegisterViewState;
import cn.calraria.nanxj.component.report.ReportView;
import cn.calraria.nanxj.component.report.ReportViewState;
import cn.calraria.nanxj.component.resetpass.ResetPasswordView;
import cn.calraria.nanxj.component.resetpass.ResetPasswordViewState;
import cn.calraria.nanxj.component.scan.ScanView;
import cn.calraria.nanxj.component.scan.ScanViewState;
import cn.calraria.nanxj.component.sms.SmsView;
import cn.calraria.nanxj.component.sms.SmsViewState;
import cn.calraria.nanxj.component.userinfo.UserInfoView;
import cn.calraria.nanxj.component.userinfo.UserInfoViewState;
import cn.calraria.nanxj.model.api.Location;

import com.hannesdorfmann.mosby.mvp.viewstate.RestorableViewState;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The screens' view states survive a save to the instance Bundle (parcelled, as Android does when
 * it recreates a screen) and replay the same view call on the restored state.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"rawtypes", "unchecked"})
public class ViewStatesTest {
    /** Each form's view state and its view interface. */
    private static final Map<Class<? extends RestorableViewState>, Class<?>> FORMS = new LinkedHashMap<>();

    static {
        // LinkedHashMap keeps this insertion order, so the looped tests visit the forms in this
        // order. ExpressViewState is left out here because its replay is checked on its own below.
        FORMS.put(LoginViewState.class, LoginView.class);
        FORMS.put(RegisterViewState.class, RegisterView.class);
        FORMS.put(ReportViewState.class, ReportView.class);
        FORMS.put(ResetPasswordViewState.class, ResetPasswordView.class);
        FORMS.put(SmsViewState.class, SmsView.class);
        FORMS.put(ScanViewState.class, ScanView.class);
        FORMS.put(UserInfoViewState.class, UserInfoView.class);
        FORMS.put(ChangePasswordViewState.class, ChangePasswordView.class);
    }

    @Test
    public void initAndLoadingReplay() throws Exception {
        for (Map.Entry<Class<? extends RestorableViewState>, Class<?>> form : FORMS.entrySet()) {
            // newInstance needs a public no-argument constructor on every state class listed in
            // FORMS.
            RestorableViewState state = form.getKey().newInstance();
            // A fresh state replays exactly one call, reset. The class's simple name is the
            // assertion message, so a failure names the form that broke.
            assertEquals(form.getKey().getSimpleName(), Arrays.asList("reset"), replay(state, form.getValue()));
            // setShowLoading is looked up by name on the concrete class. After it, the restored
            // state replays only setInProgress, and reset is no longer recorded.
            state.getClass().getMethod("setShowLoading").invoke(state);
            assertEquals(form.getKey().getSimpleName(), Arrays.asList("setInProgress"), replay(state, form.getValue()));
        }
    }

    @Test
    public void errorReplaysWithTheSameMessage() throws Exception {
        for (Map.Entry<Class<? extends RestorableViewState>, Class<?>> form : FORMS.entrySet()) {
            RestorableViewState state = form.getKey().newInstance();
            // describe prints a Throwable as its message and a String as itself, so the expected
            // entry is just the method name plus the text in either case.
            state.getClass().getMethod("setShowError", String.class).invoke(state, "服务器维护中");
            assertEquals(form.getKey().getSimpleName(), Arrays.asList("setError 服务器维护中"), replay(state, form.getValue()));
        }
    }

    @Test
    public void expressRestoresLocationAndPhotosInOrder() throws Exception {
        ExpressViewState state = new ExpressViewState();
        // describe joins the seven getters in the order longitude, latitude, province, city,
        // county, street, address, which sets the order of the expected first entry below.
        state.setGpsLocation(new Location("118.78", "32.04", "江苏省", "南京市", "玄武区", "中山路1号", "南京市玄武区中山路1号"));
        state.addPhoto("/photos/1.jpg");
        state.addPhoto("/photos/2.jpg");
        state.addPhoto("/photos/3.jpg");

        // The location is replayed first, then one addPhoto call per photo in the order the photos
        // were added. Here that is three photos, so four calls in all.
        assertEquals(Arrays.asList("setGpsLocation 118.78,32.04,江苏省,南京市,玄武区,中山路1号,南京市玄武区中山路1号",
                "addPhoto /photos/1.jpg", "addPhoto /photos/2.jpg", "addPhoto /photos/3.jpg"),
                replay(state, ExpressView.class));
    }

    /** Saves the state, parcels the Bundle, restores a new state from it and applies that to a recording view. */
    private static List<String> replay(RestorableViewState state, Class<?> viewType) throws Exception {
        // The state writes into an empty Bundle. The parcel round trip below forces every saved
        // value through real parcelling, which a Bundle kept in memory would skip.
        Bundle saved = new Bundle();
        state.saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        // Rewinding to position 0 is needed before reading back what was just written; without it,
        // readBundle starts at the end of the data.
        parcel.setDataPosition(0);
        // The test's class loader is passed so that parcelable values in the Bundle can be
        // resolved when read. The parcel is recycled only after the read has finished.
        Bundle read = parcel.readBundle(ViewStatesTest.class.getClassLoader());
        parcel.recycle();

        // The Bundle is restored into a brand-new instance of the same class, so only what
        // survived the parcel can affect the replay.
        RestorableViewState restored = state.getClass().newInstance().restoreInstanceState(read);
        List<String> calls = new ArrayList<>();
        // The proxy implements only viewType. Each call is appended to calls in order, and the
        // handler returns null to the caller.
        Object view = Proxy.newProxyInstance(viewType.getClassLoader(), new Class<?>[]{viewType}, (proxy, method, args) -> {
            StringBuilder call = new StringBuilder(method.getName());
            // A method with no parameters gets null for args, so it is treated as an empty array
            // and recorded as the bare method name.
            for (Object arg : args == null ? new Object[0] : args) {
                call.append(' ').append(describe(arg));
            }
            calls.add(call.toString());
            return null;
        });
        // viewType must extend MvpView for this cast to work. In Mosby, false tells apply that the
        // state was restored from a Bundle rather than retained in memory.
        restored.apply((com.hannesdorfmann.mosby.mvp.MvpView) view, false);
        return calls;
    }

    private static String describe(Object arg) {
        if (arg instanceof Throwable) {
            return ((Throwable) arg).getMessage();
        }
        if (arg instanceof Location) {
            Location l = (Location) arg;
            return String.join(",", l.getLongitude(), l.getLatitude(), l.getProvince(), l.getCity(), l.getCounty(),
                    l.getStreet(), l.getAddress());
        }
        return String.valueOf(arg);
    }
}
