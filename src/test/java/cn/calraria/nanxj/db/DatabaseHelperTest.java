/*
 * Builds a database file by hand in the first schema, with one express row, and then opens it
 * through the app's code so the upgrade runs. The test checks that the row comes back through
 * ExpressDBOperation with the receiver fields the upgrade fills in, that the version becomes 6 and
 * that an idcard table exists.
 */
package cn.calraria.nanxj.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.calraria.nanxj.TestSupport;
import cn.calraria.nanxj.model.api.CollectRequest;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The local cache of an install from the first database version survives the upgrade to 6.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void upgradesAVersion1Database() throws Exception {
        TestSupport.resetStatics();
        Context context = RuntimeEnvironment.getApplication();
        // This is the file that ExpressDBOperation and DatabaseHelper open, so the hand-built
        // schema is the one they upgrade.
        File file = context.getDatabasePath("nanxj.db");
        file.getParentFile().mkdirs();
        // The file is opened with plain SQLiteDatabase so that no creation code runs before the
        // old schema is written.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        // version 1: no receiver columns, no nation, no idcard table
        v1.execSQL("create table express(id integer primary key, expressNumber varchar(50) not null,"
                + " sender varchar(50) not null, phoneNumber varchar(50) not null, identifyCode varchar(50) not null,"
                + " longitude varchar(50), latitude varchar(50), province varchar(50), city varchar(50),"
                + " country varchar(200), street varchar(200), address varchar(200), remark varchar(200),"
                + " photouri varchar(300), state integer, createdate integer)");
        v1.execSQL("insert into express(expressNumber,sender,phoneNumber,identifyCode,longitude,latitude,province,"
                + "city,country,street,address,remark,photouri,state,createdate) values('SF1001','张三','13900000000',"
                + "'11010519491231002X','118.78','32.04','江苏省','南京市','玄武区','中山路1号','南京市玄武区中山路1号','',"
                + "'/photos/a.jpg',0,20160301)");
        // Version 1 is stored so that the helper upgrades from the first version on the next open.
        v1.setVersion(1);
        v1.close();

        // The first open through ExpressDBOperation runs the upgrade before reading the rows.
        List<CollectRequest> rows = new ExpressDBOperation(context).selectList();
        assertEquals(1, rows.size());
        CollectRequest row = rows.get(0);
        assertEquals("SF1001", row.getExpressNumber());
        assertEquals("张三", row.getSender());
        assertEquals("/photos/a.jpg", row.getPhotos().get(0));
        // The receiver city and mobile phone, missing in version 1, come back as the fixed values
        // the upgrade writes into old rows.
        assertEquals("异常", row.getReceiverCity());
        assertEquals("05550100000", row.getReceiverMobilephone());

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        assertEquals(6, db.getVersion());
        // The sqlite_master query finds the idcard table only if the upgrade created it;
        // try-with-resources closes the cursor.
        try (Cursor idcard = db.rawQuery("select name from sqlite_master where type='table' and name='idcard'", null)) {
            assertTrue(idcard.moveToFirst());
        }
    }
}
