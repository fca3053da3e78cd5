package cn.calraria.nanxj;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would: the manifest's launcher activity, then each screen it opens,
 * printing every screen and the texts it shows. Run by `mvn -B test -Pstart` against the stand-in
 * server of `mvn -B -q compile exec:java@server`; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.resetStatics();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = TestSupport.start(launch);
        while (screen != null) {
            Activity current = screen;
            screen = TestSupport.next(current, 10000);
            print(current);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        for (String text : TestSupport.texts(activity.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
        for (String text : TestSupport.dialogTexts()) {
            System.out.println("   [dialog] " + text);
        }
    }
}
