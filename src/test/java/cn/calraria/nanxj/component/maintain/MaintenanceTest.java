/*
 * Checks how screens react when the backend is down or refuses: a 404, a non-JSON body or an empty
 * body opens the maintenance screen; a refusal or a 500 shows a dialog; a 401 on the profile sends
 * the user to the entry screen; an unresolved host or a lost network shows the network error. A
 * local HttpServer answers every path with the status and body held in two fields. answer() sets
 * those fields and points the app's API at the server by replacing NanxjAPIHolder's static
 * instance through reflection. The replacement must happen before the screen under test sends its
 * request.
 */
package cn.calraria.nanxj.component.maintain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.TestSupport;
import cn.calraria.nanxj.component.changepass.ChangePasswordActivity;
import cn.calraria.nanxj.component.company.CompanySelectActivity;
import cn.calraria.nanxj.component.first.FirstActivity;
import cn.calraria.nanxj.component.login.LoginActivity;
import cn.calraria.nanxj.component.scan.ScanActivity;
import cn.calraria.nanxj.component.welcome.WelcomeActivity;
import cn.calraria.nanxj.model.api.NanxjAPI;
import cn.calraria.nanxj.model.api.NanxjAPIHolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.GsonConverterFactory;
import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * How the screens route a backend that is down (404, unreadable or empty answers) to the
 * maintenance screen, show refusals and network failures, and react to a lost network.
 */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {
    /**
     * Local server started in setUp and stopped in tearDown.
     */
    private HttpServer backend;
    /** What the backend answers to every request. */
    private volatile int status;
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile like
     * status.
     */
    private volatile String body;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        // Port 0 lets the system pick a free port; answer() reads it back from the address.
        backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The "/" context catches every path. The handler reads status and body on each request,
        // so answer() can change them after start.
        backend.createContext("/", exchange -> reply(exchange, status, body));
        backend.start();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The header says HTML, so the app's JSON converter cannot treat a non-JSON body as valid.
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        // Length -1 tells HttpServer there is no body at all, which the 204 and empty-body cases
        // need. Otherwise the exact byte count is sent.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @After
    public void tearDown() {
        // Stops at once, without waiting for open exchanges.
        backend.stop(0);
    }

    @Test
    public void notFoundOpensMaintenance() throws Exception {
        // Every request gets 404 with no body.
        answer(404, "");
        login(Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertTrue(maintenanceOpens());

        // the launcher screen's update check
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue(maintenanceOpens());
    }

    @Test
    public void unreadableJsonOpensMaintenance() throws Exception {
        // A 200 whose body is not JSON, so parsing fails.
        answer(200, "<html><body>维护中</body></html>");
        Robolectric.buildActivity(CompanySelectActivity.class).setup();
        assertTrue(maintenanceOpens());
    }

    @Test
    public void emptyAnswerOpensMaintenance() throws Exception {
        // 204 with no body: the call succeeds but carries nothing to parse.
        answer(204, "");
        Activity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.oldPass)).setText("secret1");
        ((EditText) screen.findViewById(R.id.newPass)).setText("secret2");
        ((EditText) screen.findViewById(R.id.confirmPass)).setText("secret2");
        // The three fields are filled first, so the request is really sent.
        screen.findViewById(R.id.button).performClick();
        assertTrue(maintenanceOpens());
    }

    @Test
    public void refusalShowsTheServerMessage() throws Exception {
        // The code is a JSON string, not a number; the dialog must show the message text.
        answer(200, "{\"code\":\"400\",\"message\":\"手机号或密码错误\"}");
        login(Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogTexts().contains("手机号或密码错误"), 10000));
    }

    @Test
    public void serverErrorShowsADialog() throws Exception {
        // 500 for every path, used by both the login and the express number check.
        answer(500, "");
        login(Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogTexts().contains("系统错误"), 10000));

        // the express number check
        Activity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        ((EditText) scan.findViewById(R.id.expressCode)).setText("SF0001");
        // Same backend, a second screen: the express number check must show the same dialog.
        scan.findViewById(R.id.buttonSubmit).performClick();
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogTexts().contains("系统错误"), 10000));
    }

    @Test
    public void refusedProfileOpensLogin() throws Exception {
        // Stored token that the backend will refuse.
        TestSupport.loginAs("expired");
        // The 401 here covers every path except the one replaced next.
        answer(401, "");
        // the update check finds no newer build
        backend.createContext("/upgradeapi/apps/", exchange -> reply(exchange, 200, "{\"data\":{\"buildNum\":25}}"));
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The screen the launcher moves on to within 10 s, or null.
        Activity next = TestSupport.next(welcome, 10000);
        assertNotNull(next);
        assertEquals(FirstActivity.class, next.getClass());
    }

    @Test
    public void unknownHostShowsTheNetworkError() throws Exception {
        // the name is refused by the resolver, so nothing leaves this machine
        useApi("http://unknown.invalid/", new OkHttpClient.Builder().dns(host -> {
            // Every lookup fails, so the request fails with UnknownHostException before any
            // connection is made.
            throw new UnknownHostException(host);
        }).build());
        login(Robolectric.buildActivity(LoginActivity.class).setup().get());
        String message = RuntimeEnvironment.getApplication().getString(R.string.msg_net_connect_error);
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogTexts().contains(message), 10000));
    }

    @Test
    public void lostNetworkShowsTheDialog() {
        Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        Context app = RuntimeEnvironment.getApplication();
        // No active network, as after losing the connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Sends the connectivity change the screen listens for; setting the state alone would not
        // reach it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String message = app.getString(R.string.msg_net_connect_error);
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogTexts().contains(message), 1000));
    }

    /**
     * Sets what the backend answers, then rebuilds the API on the server's port with a plain
     * client.
     */
    private void answer(int status, String body) throws Exception {
        this.status = status;
        this.body = body;
        useApi("http://127.0.0.1:" + backend.getAddress().getPort() + "/", new OkHttpClient());
    }

    /** Points the app's API at the given backend, as ServiceGenerator builds it. */
    private static void useApi(String baseUrl, OkHttpClient client) throws Exception {
        // The app's API lives in the private static field instance, so reflection is the only way
        // to replace it.
        Field instance = NanxjAPIHolder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Static field, so the target object is null.
        instance.set(null, new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(NanxjAPI.class));
    }

    /**
     * Fixed phone and password. The backend answer decides the outcome, not the values.
     */
    private static void login(Activity screen) {
        ((EditText) screen.findViewById(R.id.editTextPhoneNumber)).setText("13900000001");
        ((EditText) screen.findViewById(R.id.editTextPassword)).setText("secret1");
        screen.findViewById(R.id.buttonLogin).performClick();
    }

    /**
     * Polls up to 10 s for a start of MaintainActivity from the application.
     */
    private static boolean maintenanceOpens() {
        return TestSupport.idleUntil(() -> {
            // Each call takes one intent off the queue, so starts of other screens are dropped
            // while the poll looks further.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && MaintainActivity.class.getName().equals(next.getComponent().getClassName());
        }, 10000);
    }
}
