package cn.calraria.nanxj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.calraria.nanxj.db.DatabaseHelper;
import cn.calraria.nanxj.model.AccessTokenPref;
import cn.calraria.nanxj.model.MemberInfo;
import cn.calraria.nanxj.model.api.AccessToken;
import cn.calraria.nanxj.model.api.MemberProfileResponse;
import cn.calraria.nanxj.model.api.NanxjAPIHolder;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.otg.idcard.OTGReadCardAPI;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and the start run share: the stand-in server on the port the app's setting
 * names, waiting for the app's background work, and reading what a screen shows.
 */
public class TestSupport {
    private static StubServer server;

    /**
     * The stand-in server on 127.0.0.1:8731 (api_base_url), started once for the whole run.
     */
    public static synchronized StubServer server() {
        if (server == null) {
            StubServer started = new StubServer(8731);
            started.start();
            server = started;
        }
        return server;
    }

    /**
     * A phone number no other test of the run uses.
     */
    public static String newPhone() {
        return "139" + (10000000 + (System.nanoTime() / 1000) % 89999999);
    }

    /**
     * The password as the app sends it: Base64 of its SHA-256 digest.
     */
    public static String hash(String password) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                .digest(password.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Registers a member of company 101 on the stand-in server, as a courier would through the
     * SMS steps, and returns its token.
     */
    public static String registerMember(String phone, String password, String name) throws Exception {
        call("POST", "upgradeapi/smss?p=" + phone, null, null);
        JsonObject sms = call("POST", "upgradeapi/smss?p=" + phone + "&v=" + server().smsCodeFor(phone), null, null);
        JsonObject bind = new JsonObject();
        bind.addProperty("phoneNumber", phone);
        bind.addProperty("token", sms.getAsJsonObject("data").get("token").getAsString());
        bind.addProperty("name", name);
        bind.addProperty("identifyCode", "11010519491231002X");
        bind.addProperty("birthday", "19491231");
        bind.addProperty("passwordHash", hash(password));
        bind.addProperty("companyId", "101");
        return call("POST", "upgradeapi/users/bind", bind, null).getAsJsonObject("data").get("jwsToken").getAsString();
    }

    /**
     * Stores the token and rebuilds the API with it, as the app does after a login.
     */
    public static void loginAs(String token) {
        AccessTokenPref.save(RuntimeEnvironment.getApplication(), token);
        NanxjAPIHolder.createApi(RuntimeEnvironment.getApplication(), new AccessToken(token, ""));
    }

    /**
     * Keeps the member's profile, as the stand-in server answers it, in MemberInfo, as a login does.
     */
    public static void saveProfile(String token) throws Exception {
        JsonObject profile = call("GET", "upgradeapi/users/profile", null, token).getAsJsonObject("data");
        MemberInfo.getInstance().saveMemberInfo(new Gson().fromJson(profile, MemberProfileResponse.class));
    }

    /**
     * Lays a card on the stand-in reader: its fields as the lines of a properties file.
     */
    public static void putCardOnReader(String fields) throws Exception {
        File card = File.createTempFile("card", ".properties");
        card.deleteOnExit();
        Files.write(card.toPath(), fields.getBytes(StandardCharsets.UTF_8));
        System.setProperty(OTGReadCardAPI.CARD_FILE_PROPERTY, card.getPath());
    }

    /**
     * One JSON request to the stand-in server; answers its JSON, null for a JSON null.
     */
    public static JsonObject call(String method, String path, JsonObject body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server().port() + "/" + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            JsonElement answer = new Gson().fromJson(in, JsonElement.class);
            return answer.isJsonNull() ? null : answer.getAsJsonObject();
        }
    }

    /**
     * Clears what outlives a test in static fields: the database helper bound to an earlier
     * test's files, and ButterKnife's click debouncer (BUILD-NOTES pitfall 3).
     */
    public static void resetStatics() throws Exception {
        Field helper = DatabaseHelper.class.getDeclaredField("databaseHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    /**
     * Runs the main looper, giving work on other threads (OkHttp, AsyncTask) time to post back,
     * until the condition holds or the time is up.
     */
    public static boolean idleUntil(Condition condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public interface Condition {
        boolean holds();
    }

    /**
     * Waits for the activity to start another of the app's screens and starts that one as Android
     * would; requests to the system (such as switching Bluetooth on) are printed and passed over.
     */
    public static Activity next(Activity from, long millis) {
        final Intent[] started = new Intent[1];
        idleUntil(() -> {
            started[0] = shadowOf(from).getNextStartedActivity();
            if (started[0] != null && started[0].getComponent() == null) {
                System.out.println("   [asks the system] " + started[0].getAction());
                started[0] = null;
            }
            return started[0] != null;
        }, millis);
        return started[0] == null ? null : start(started[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Taps the home screen's menu button and settles its drawer, which moves only in computeScroll
     * and so never by itself under Robolectric (BUILD-NOTES pitfall 4).
     */
    public static void openDrawer(Activity home) {
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.menuButton).performClick();
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(Gravity.LEFT); i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        if (!drawer.isDrawerOpen(Gravity.LEFT)) {
            throw new AssertionError("the drawer did not open");
        }
    }

    /**
     * The text of the screen's text view with that id.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The texts of the shown views under the root, in layout order.
     */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * The texts of the dialog shown last, or an empty list.
     */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<String>() : texts(dialog.getWindow().getDecorView());
    }
}
