/*
 * Caches identity card details in the idcard table, looked up by a plain cardId, with the other
 * three fields encrypted by AESCodecUtils using a key read from AppPref. saveIdcard keeps the
 * table at no more than 500 rows, and findIdcard decrypts the first match; encryption and
 * decryption errors are logged, not thrown.
 */
package cn.calraria.nanxj.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.calraria.nanxj.model.AppPref;
import cn.calraria.nanxj.model.idcardapi.IdCard;
import cn.calraria.nanxj.util.AESCodecUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdcardDBOperation {
    private static final Logger logger = LoggerFactory.getLogger(IdcardDBOperation.class);

    private SQLiteDatabase db;
    private Context context;

    /**
     * construct SQLiteDatabase connection
     *
     * @param context context
     */
    public IdcardDBOperation(Context context) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        db = databaseHelper.getWritableDatabase();
        this.context = context;
    }

    public void saveIdcard(IdCard idCard) {
        String sql = "select * from idcard";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        // once 500 entries are cached, drop the first row before inserting
        if (cursor.getCount() >= 500) {
            // The row removed is the first one the unordered query returns, and removal happens
            // before the insert, so the table holds 500 rows again afterwards.
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                db.delete("idcard", "id=?", new String[]{id + ""});
            }
        }

        sql = "insert into idcard (cardId,identifyCode,chineseName,nation) values(?,?,?,?)";
        // findIdcard must read the same key, or the stored values cannot be decrypted. Saving does
        // not check for an existing cardId, so a repeated card adds another row.
        String enc = AppPref.read(context, AppPref.APP_ENC);
        try {
            db.execSQL(sql, new Object[]{idCard.getCardId(),
                    AESCodecUtils.encrypt(idCard.getIdentifyCode(), enc),
                    AESCodecUtils.encrypt(idCard.getChineseName(), enc),
                    AESCodecUtils.encrypt(idCard.getNation(), enc)});
        } catch (Exception e) {
            logger.error("保存缓存身份信息获取失败", e);
        }
        cursor.close();
    }

    public IdCard findIdcard(String cardId) {
        IdCard idCard = null;
        String enc = AppPref.read(context, AppPref.APP_ENC);
        String sql = "select * from idcard where cardId=?";
        Cursor cursor = db.rawQuery(sql, new String[]{cardId});
        // Only the first matching row is used. No match or a decryption failure returns null, and
        // the fields not stored in this table are passed as null.
        if (cursor.moveToFirst()) {
            try {
                idCard = new IdCard(cardId,
                        AESCodecUtils.decrypt(cursor.getString(cursor.getColumnIndex("identifyCode")), enc),
                        AESCodecUtils.decrypt(cursor.getString(cursor.getColumnIndex("chineseName")), enc),
                        null,
                        AESCodecUtils.decrypt(cursor.getString(cursor.getColumnIndex("nation")), enc),
                        null, null, null, null, null, null);
            } catch (Exception e) {
                logger.error("查询缓存身份信息获取失败", e);
            }

        }
        cursor.close();
        return idCard;
    }

    public boolean delete() {
        try {
            // Removes all cached cards; an SQLException gives a false return.
            db.execSQL("delete from idcard");
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

}
