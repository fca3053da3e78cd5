/*
 * Robolectric tests of AESCodecUtils and of IdcardDBOperation's card cache. The codec round-trips
 * text with a 16-character key and returns null for keys of 15 or 17 characters. saveIdcard stores
 * the identity number, name and nation as ciphertext, which findIdcard turns back into plain text.
 * An unknown card id gives null. After 501 saves, 500 rows remain and the first-saved card is
 * gone. Raw queries through DatabaseHelper check what is really in the table without going through
 * the cache's decryption.
 */
package cn.calraria.nanxj.db;

import android.content.Context;
import android.database.Cursor;

import cn.calraria.nanxj.TestSupport;
import cn.calraria.nanxj.model.idcardapi.IdCard;
import cn.calraria.nanxj.util.AESCodecUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The local ID-card cache: AES with a 16-character key, encrypted columns, the 500-row cap.
 */
@RunWith(RobolectricTestRunner.class)
public class IdcardDBOperationTest {
    private Context context;
    private IdcardDBOperation cache;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        context = RuntimeEnvironment.getApplication();
        cache = new IdcardDBOperation(context);
    }

    @Test
    public void aesNeedsASixteenCharacterKey() throws Exception {
        // Sixteen ASCII characters make sixteen bytes, the size of an AES-128 key.
        String key = "0123456789abcdef";
        String encrypted = AESCodecUtils.encrypt("张三 汉", key);
        assertNotEquals("张三 汉", encrypted);
        assertEquals("张三 汉", AESCodecUtils.decrypt(encrypted, key));
        // A key one character short, or one character too long as in the next line, gives null
        // rather than an exception, so callers have to check the result for null.
        assertNull(AESCodecUtils.encrypt("张三", "0123456789abcde"));
        assertNull(AESCodecUtils.decrypt(encrypted, "0123456789abcdef0"));
    }

    @Test
    public void storesTheCardEncrypted() {
        cache.saveIdcard(card("04A1B2C3", "11010519491231002X", "张三", "汉"));

        // Reads the stored columns straight from SQLite so the assertions see exactly what
        // saveIdcard wrote, not what findIdcard decrypts.
        try (Cursor raw = DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(
                "select identifyCode, chineseName, nation from idcard where cardId=?", new String[]{"04A1B2C3"})) {
            // If no row had been written, moveToFirst would return false and the getString calls
            // below would fail the test.
            raw.moveToFirst();
            assertNotEquals("11010519491231002X", raw.getString(0));
            assertNotEquals("张三", raw.getString(1));
            assertNotEquals("汉", raw.getString(2));
        }
        IdCard found = cache.findIdcard("04A1B2C3");
        assertEquals("11010519491231002X", found.getIdentifyCode());
        assertEquals("张三", found.getChineseName());
        assertEquals("汉", found.getNation());
        // A card id that was never saved gives null, not an empty card.
        assertNull(cache.findIdcard("FFFFFFFF"));
    }

    @Test
    public void keepsAtMost500Cards() {
        // i runs from 0 to 500 inclusive: 501 saves, one over the cap.
        for (int i = 0; i <= 500; i++) {
            cache.saveIdcard(card("card" + i, "11010519491231002X", "张三", "汉"));
        }
        try (Cursor all = DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery("select id from idcard", null)) {
            assertEquals(500, all.getCount());
        }
        // card0, the first card saved, is the one dropped. card1 and the newest card, card500, are
        // still found.
        assertNull(cache.findIdcard("card0"));
        assertNotNull(cache.findIdcard("card1"));
        assertNotNull(cache.findIdcard("card500"));
    }

    private static IdCard card(String cardId, String identifyCode, String name, String nation) {
        // Only the card id, identity number, name and nation vary; the other arguments are fixed
        // and one of them is null.
        return new IdCard(cardId, identifyCode, name, "男", nation, "19491231", null, "北京市", "公安局", "20100101", "20300101");
    }
}
