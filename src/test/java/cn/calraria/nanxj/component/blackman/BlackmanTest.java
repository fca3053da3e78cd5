/*
 * Drives the blacklist search from the home screen as a logged-in member. The test first checks
 * the prompt shown for empty input. It then searches by a name and compares the count shown with a
 * count taken from the stub server's own blacklist resource. Counting from that resource keeps the
 * expected number tied to the data the server answers from, rather than to a hard-coded figure.
 */
package cn.calraria.nanxj.component.blackman;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.TestSupport;
import cn.calraria.nanxj.component.collectlist.CollectListActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The blacklist search opened from the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BlackmanTest {

    /**
     * Each test starts with statics reset and a newly registered member logged in, so no earlier
     * search state carries over.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        TestSupport.loginAs(TestSupport.registerMember(TestSupport.newPhone(), "secret1", "李四"));
    }

    @Test
    public void searchesByNameFromHome() throws Exception {
        Activity home = Robolectric.buildActivity(CollectListActivity.class).setup().get();
        // The blacklist entry on home opens the search screen. next waits up to its bound for that
        // activity to start.
        home.findViewById(R.id.txt_blackman).performClick();
        Activity search = TestSupport.next(home, 1000);
        assertTrue(search instanceof BlackmanActivity);
        TextView result = (TextView) search.findViewById(R.id.textViewResult);

        // The result is read right after the click without idling, so the empty-input prompt must
        // be set synchronously.
        search.findViewById(R.id.buttonSearch).performClick();
        assertEquals("请输入姓名或身份证号", result.getText().toString());

        ((EditText) search.findViewById(R.id.editName)).setText("张三");
        search.findViewById(R.id.buttonSearch).performClick();
        // The real search finishes later. The test idles until the result text ends with the unit
        // character that closes the count message, and only then compares the whole sentence.
        assertTrue(TestSupport.idleUntil(() -> result.getText().toString().endsWith("条"), 10000));
        assertEquals("黑名单中匹配 " + blacklisted("张三") + " 条", result.getText().toString());
    }

    /** How many entries of the server's blacklist data file carry the name. */
    @SuppressWarnings("deprecation")
    private static int blacklisted(String name) throws Exception {
        // Counts entries whose name field equals the given name exactly. Entries with other names
        // add 0.
        int count = 0;
        // The resource is read from the StubServer class path as UTF-8. try-with-resources closes
        // the reader even if parsing throws.
        try (Reader in = new InputStreamReader(StubServer.class.getResourceAsStream("/stubserver/blacklist.json"),
                StandardCharsets.UTF_8)) {
            for (JsonElement e : new JsonParser().parse(in).getAsJsonArray()) {
                count += name.equals(e.getAsJsonObject().get("name").getAsString()) ? 1 : 0;
            }
        }
        // A count of zero fails here, so the test cannot pass by matching an empty result against
        // a name missing from the data.
        assertTrue(count > 0);
        return count;
    }
}
