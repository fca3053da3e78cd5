/*
 * Creates and migrates the local SQLite database that holds the express and idcard tables, with
 * one helper instance shared by the process. onCreate builds the current schema directly on a
 * fresh install, while onUpgrade walks an existing database forward one version at a time. Each
 * upgrade step patches or rebuilds tables and then advances a local version counter, so a database
 * at any older version runs every later step in order. The express table is rebuilt by renaming
 * it, creating the new layout, copying the rows across and dropping the renamed copy.
 */
package cn.calraria.nanxj.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Database file name; a different name makes the helper open a new, empty file and run
     * onCreate instead of onUpgrade.
     */
    private static final String DBNAME = "nanxj.db";
    /**
     * Schema version stored in the database file. Raising it makes SQLiteOpenHelper call onUpgrade
     * with the stored value, so each increase needs a matching step there, and onCreate must
     * produce the same final schema.
     */
    private static final int VERSION = 6;
    /**
     * Lazily created shared instance; both the express and idcard operation classes get their
     * database through it.
     */
    private static DatabaseHelper databaseHelper;

    /**
     * DatabaseHelper constructor
     *
     * @param context context
     */
    private DatabaseHelper(Context context) {
        // No cursor factory is passed, so the platform's default cursors are used.
        super(context, DBNAME, null, VERSION);
    }

    /**
     * Returns the single helper and creates it on the first call; only the context from that first
     * call is kept, and later arguments are ignored.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(context);
        }
        return databaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, so these statements must match the
        // schema that the upgrade steps end with at VERSION: receiverCity and receiverMobilephone
        // are not null, sender may be null and nation exists.
        db.execSQL("create table express(" +
                "id integer primary key," +
                "expressNumber varchar(50) not null," +
                "sender varchar(50)," +
                "nation varchar(50)," +
                "phoneNumber varchar(50) not null," +
                "identifyCode varchar(50) not null," +
                "receiverCity varchar(50) not null," +
                "receiverMobilephone varchar(50) not null," +
                "longitude varchar(50)," +
                "latitude varchar(50)," +
                "province varchar(50)," +
                "city varchar(50)," +
                "country varchar(200)," +
                "street varchar(200)," +
                "address varchar(200)," +
                "remark varchar(200)," +
                "photouri varchar(300)," +
                "state integer," +
                "createdate integer)");

        // Same idcard layout as the one created by the version 4 and version 5 upgrade steps.
        db.execSQL("create table idcard(" +
                "id integer primary key," +
                "cardId varchar(32) not null," +
                "identifyCode varchar(500) not null," +
                "chineseName varchar(500) not null," +
                "nation varchar(500) not null" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("update-db", " onUpgrade db");
        Log.i("update-db", "oldVersion:" + oldVersion + ",newVersion :" + newVersion);

        // Steps are separate ifs, not else-ifs, and each one increments oldVersion so the next
        // check matches. For example, a database at version 2 runs steps 2, 3, 4 and 5 and ends at
        // 6.
        if (oldVersion == 1) {
            oldVersion++;
            // The table is renamed and rebuilt because SQLite's ALTER TABLE cannot change column
            // constraints; the rows are copied into the new table and the renamed copy is dropped.
            db.execSQL("alter table express rename to express_temp");
            db.execSQL("create table express(" +
                    "id integer primary key," +
                    "expressNumber varchar(50) not null," +
                    "sender varchar(50) not null," +
                    "phoneNumber varchar(50) not null," +
                    "identifyCode varchar(50) not null," +
                    "receiverCity varchar(50)," +
                    "receiverMobilephone varchar(50)," +
                    "longitude varchar(50)," +
                    "latitude varchar(50)," +
                    "province varchar(50)," +
                    "city varchar(50)," +
                    "country varchar(200)," +
                    "street varchar(200)," +
                    "address varchar(200)," +
                    "remark varchar(200)," +
                    "photouri varchar(300)," +
                    "state integer," +
                    "createdate integer)");

            // receiverCity and receiverMobilephone are not read from the old table, so every
            // copied row gets the same two literal values. id is left out of the column list, so
            // SQLite assigns new row ids.
            db.execSQL("insert into express(longitude,latitude,province,city,country,street,address,remark,photouri,expressNumber,sender,identifyCode,phoneNumber,state,createdate,receiverCity,receiverMobilephone) select " +
                    "longitude,latitude,province,city,country,street,address,remark,photouri,expressNumber,sender,identifyCode,phoneNumber,state,createdate,'异常','05550100000' " +
                    "from express_temp");

            db.execSQL("drop table express_temp");
        }
        if (oldVersion == 2) {
            oldVersion++;
            // Fills empty or null photouri values with a fixed literal, so that every row carries
            // a non-empty photo string.
            db.execSQL("update express set photouri='异常数据' where photouri='' or photouri is null");
        }
        if (oldVersion == 3) {
            oldVersion++;
            // Rebuilds express so that receiverCity and receiverMobilephone become not null,
            // sender may be null and a nation column exists.
            db.execSQL("alter table express rename to express_temp");

            // These fix-ups run on the renamed table before the copy. Without them, a row with an
            // empty or null receiverCity or receiverMobilephone would either fail the insert into
            // the new not-null columns or carry an empty value across.
            db.execSQL("update express_temp set receiverCity='异常' where receiverCity='' or receiverCity is null");
            db.execSQL("update express_temp set receiverMobilephone='05550100000' where receiverMobilephone='' or receiverMobilephone is null");
            db.execSQL("update express_temp set photouri='异常数据' where photouri='' or photouri is null");

            db.execSQL("create table express(" +
                    "id integer primary key," +
                    "expressNumber varchar(50) not null," +
                    "sender varchar(50)," +
                    "nation varchar(50)," +
                    "phoneNumber varchar(50) not null," +
                    "identifyCode varchar(50) not null," +
                    "receiverCity varchar(50) not null," +
                    "receiverMobilephone varchar(50) not null," +
                    "longitude varchar(50)," +
                    "latitude varchar(50)," +
                    "province varchar(50)," +
                    "city varchar(50)," +
                    "country varchar(200)," +
                    "street varchar(200)," +
                    "address varchar(200)," +
                    "remark varchar(200)," +
                    "photouri varchar(300)," +
                    "state integer," +
                    "createdate integer)");

            // nation is not in the column list, so copied rows start with a null nation; step 4
            // later copies that column across.
            db.execSQL("insert into express(longitude,latitude,province,city,country,street,address,remark,photouri,expressNumber,sender,identifyCode,phoneNumber,state,createdate,receiverCity,receiverMobilephone) select " +
                    "longitude,latitude,province,city,country,street,address,remark,photouri,expressNumber,sender,identifyCode,phoneNumber,state,createdate,receiverCity,receiverMobilephone " +
                    "from express_temp");

            db.execSQL("drop table express_temp");
        }
        if (oldVersion == 4) {
            oldVersion++;
            // Adds the idcard table, then rebuilds express once more, this time copying nation, so
            // the renamed table must already have that column.
            db.execSQL("create table idcard(" +
                    "id integer primary key," +
                    "cardId varchar(32) not null," +
                    "identifyCode varchar(500) not null," +
                    "chineseName varchar(500) not null," +
                    "nation varchar(500) not null" +
                    ")");

            db.execSQL("alter table express rename to express_temp");

            // Same replacements as in step 3, applied again before the copy into the not-null
            // columns.
            db.execSQL("update express_temp set receiverCity='异常' where receiverCity='' or receiverCity is null");
            db.execSQL("update express_temp set receiverMobilephone='05550100000' where receiverMobilephone='' or receiverMobilephone is null");
            db.execSQL("update express_temp set photouri='异常数据' where photouri='' or photouri is null");

            db.execSQL("create table express(" +
                    "id integer primary key," +
                    "expressNumber varchar(50) not null," +
                    "sender varchar(50)," +
                    "nation varchar(50)," +
                    "phoneNumber varchar(50) not null," +
                    "identifyCode varchar(50) not null," +
                    "receiverCity varchar(50) not null," +
                    "receiverMobilephone varchar(50) not null," +
                    "longitude varchar(50)," +
                    "latitude varchar(50)," +
                    "province varchar(50)," +
                    "city varchar(50)," +
                    "country varchar(200)," +
                    "street varchar(200)," +
                    "address varchar(200)," +
                    "remark varchar(200)," +
                    "photouri varchar(300)," +
                    "state integer," +
                    "createdate integer)");

            db.execSQL("insert into express(longitude,latitude,province,city,country,street,address,remark,photouri,expressNumber,sender,nation,identifyCode,phoneNumber,state,createdate,receiverCity,receiverMobilephone) select " +
                    "longitude,latitude,province,city,country,street,address,remark,photouri,expressNumber,sender,nation,identifyCode,phoneNumber,state,createdate,receiverCity,receiverMobilephone " +
                    "from express_temp");

            db.execSQL("drop table express_temp");
        }
        if (oldVersion == 5) {
            oldVersion++;
            // Drops and recreates idcard with the same layout, so every cached card row is
            // discarded.
            db.execSQL("drop table idcard");
            db.execSQL("create table idcard(" +
                    "id integer primary key," +
                    "cardId varchar(32) not null," +
                    "identifyCode varchar(500) not null," +
                    "chineseName varchar(500) not null," +
                    "nation varchar(500) not null" +
                    ")");
        }

        // If a step is missing, for instance when VERSION is raised without a new step, oldVersion
        // stays behind newVersion. This is only logged; onUpgrade still returns normally, so
        // SQLiteOpenHelper records newVersion anyway.
        if (oldVersion != newVersion) {
            Log.e("update-db", "error upgrading the database to version " + newVersion);
        }
    }

}
