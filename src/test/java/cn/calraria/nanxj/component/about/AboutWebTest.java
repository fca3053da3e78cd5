/*
 * Before each test, registers a new member, logs in as that member and builds the home activity.
 * Each test then taps an entry and checks which activity started next and what it shows. Web pages
 * are checked through the last URL handed to the WebView's Robolectric shadow, so no page has to
 * load for real.
 */
package cn.calraria.nanxj.component.about;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.TestSupport;
import cn.calraria.nanxj.component.collectlist.CollectListActivity;
import cn.calraria.nanxj.component.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The about screen from the drawer, and the help and guide pages in the web screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutWebTest {
    /**
     * home is built again in setUp for every test, and assertPage reuses it for each button it
     * taps.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        // Statics are reset before the login, so every test registers and logs in from the same
        // starting state.
        TestSupport.resetStatics();
        TestSupport.loginAs(TestSupport.registerMember(TestSupport.newPhone(), "secret1", "王五"));
        home = Robolectric.buildActivity(CollectListActivity.class).setup().get();
    }

    @Test
    public void drawerOpensAbout() {
        // The drawer must be open before the about menu item is tapped.
        TestSupport.openDrawer(home);

        home.findViewById(R.id.menuAbout).performClick();
        // TestSupport.next gives back the activity that home started, waiting with a bound of
        // 1000. The result is checked to be the about screen before its version text is read.
        Activity about = TestSupport.next(home, 1000);
        assertTrue(about instanceof AboutActivity);
        assertEquals("2.4.0.25.release", ((TextView) about.findViewById(R.id.textViewVersion)).getText().toString());
    }

    @Test
    public void helpAndGuideOpenTheWebScreen() {
        // Both entries open the same web screen. Only the title and the URL passed in differ.
        assertPage(R.id.ivProblem, "常见问题", "http://www.app-host.example:7000/html/help/index.html");
        assertPage(R.id.btnProcess, "新手指引", "http://www.app-host.example:7000/html/process/index.html");
    }

    /**
     * Taps the button on home, then checks three things: the activity started next is the web
     * screen, its title matches, and its WebView was last asked to load exactly this URL.
     */
    private void assertPage(int button, String title, String url) {
        home.findViewById(button).performClick();
        Activity web = TestSupport.next(home, 1000);
        assertTrue(web instanceof WebActivity);
        assertEquals(title, web.getTitle().toString());
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
