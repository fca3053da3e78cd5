/*
 * Robolectric tests of ExpressDBOperation against the app's SQLite database. Adding a number that
 * is already stored updates that one row: blank new values keep the stored ones, and a non-blank
 * value replaces it. Rows count as today's or as history by their createdate, an integer of the
 * form yyyyMMdd. Each test calls TestSupport.resetStatics before it builds the operation object.
 */
package cn.calraria.nanxj.db;

import cn.calraria.nanxj.TestSupport;
import cn.calraria.nanxj.model.api.CollectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/**
 * The local cache's rules: one row per express number, today's vs earlier rows, photo lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressDBOperationTest {
    private ExpressDBOperation db;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        db = new ExpressDBOperation(RuntimeEnvironment.getApplication());
    }

    private static CollectRequest record(String number, List<String> photos, String sender, String phone, String receiverPhone) {
        // Only the number, photos, sender and the two phone arguments vary; all other arguments
        // are fixed, so two records with the same number target the same row.
        return new CollectRequest(null, null, photos, number, sender, "11010519491231002X", "汉", phone, "南京", receiverPhone);
    }

    @Test
    public void addingAKnownNumberUpdatesItsRowKeepingStoredValuesForBlanks() {
        db.add(record("SF1", Arrays.asList("/p/1.jpg", "/p/2.jpg"), "张三", "13800000000", "13900000000"));
        // The sender is one space and the phone is empty, and both count as blank, so the stored
        // 张三 and 13800000000 stay. The receiver phone is not blank, so it replaces 13900000000.
        // The empty photo list keeps the two stored paths.
        db.add(record("SF1", new ArrayList<String>(), " ", "", "13700000000"));

        assertEquals(1, db.countAll());
        CollectRequest row = db.selectMap().values().iterator().next();
        assertEquals("张三", row.getSender());
        assertEquals("13800000000", row.getPhoneNumber());
        assertEquals("13700000000", row.getReceiverMobilephone());
        assertEquals(Arrays.asList("/p/1.jpg", "/p/2.jpg"), row.getPhotos());
    }

    @Test
    public void todayAndHistoryCountsFollowTheCreateDate() {
        // Today as an integer of the form yyyyMMdd, the same form the createdate column is set to
        // below.
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        db.add(record("SF1", Collections.singletonList("/p/1.jpg"), "张三", "13800000000", "13900000000"));
        db.add(record("SF2", Collections.singletonList("/p/2.jpg"), "张三", "13800000000", "13900000000"));
        // Backdates SF2 with raw SQL on the express table. SF1 stays today's and SF2 becomes
        // history, and countToday(20200101) finds SF2 because that method takes the day to compare
        // against.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("update express set createdate = 20200101 where expressNumber = 'SF2'");
        assertEquals(1, db.countToday(today));
        assertEquals(1, db.countHistory());
        assertEquals(1, db.countToday(20200101));

        // Collecting the earlier number again makes it today's.
        db.add(record("SF2", Collections.singletonList("/p/3.jpg"), "张三", "13800000000", "13900000000"));
        // Adding SF2 again restamps its createdate with today, so both rows are today's and none
        // are history. It still leaves one row per number.
        assertEquals(2, db.countToday(today));
        assertEquals(0, db.countHistory());
    }
}
