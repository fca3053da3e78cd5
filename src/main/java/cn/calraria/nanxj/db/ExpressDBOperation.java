/*
 * Stores collected parcel records in the express table and reads them back as CollectRequest
 * objects. add writes a new row, or, when a row with the same express number exists, merges the
 * non-blank fields into the newest such row through updateExpress. Photo paths are stored as one
 * comma-joined string through listToString and stringToList. createdate holds the current day as a
 * yyyyMMdd integer, which the count methods compare against. Rows start with state 0 and
 * update(int) sets state 1; delete() removes both the photo files and the rows.
 */
package cn.calraria.nanxj.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.calraria.nanxj.model.api.CollectRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ExpressDBOperation {

    /**
     * Writable database taken from the shared helper; every query and write in this class goes
     * through it.
     */
    private SQLiteDatabase db;
    private Context context;

    /**
     * construct SQLiteDatabase connection
     *
     * @param context context
     */
    public ExpressDBOperation(Context context) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        db = databaseHelper.getWritableDatabase();
        this.context = context;
    }

    /**
     * Upsert keyed on express number: selectLastExpressNumber returns the highest id for that
     * number, and a new row is inserted only when there is none.
     */
    public void add(CollectRequest collectRequest) {
        Integer id = selectLastExpressNumber(collectRequest.getExpressNumber());
        if (id == null) {
            // Sixteen placeholders are bound by the array below, in the same order as the column
            // list. state is fixed at 0 and createdate is spliced in as today's eight-digit
            // yyyyMMdd number, so the array must stay aligned around both gaps. getCounty fills
            // the column named country.
            String sql = "insert into express " +
                    "(longitude,latitude,province,city,country,street,address,remark,photouri,expressNumber,sender,nation,identifyCode,phoneNumber,state,createdate,receiverCity,receiverMobilephone) " +
                    "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,0," + Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())) + ",?,?)";
            db.execSQL(sql,
                    new Object[]{collectRequest.getLongitude(),
                            collectRequest.getLatitude(),
                            collectRequest.getProvince(),
                            collectRequest.getCity(),
                            collectRequest.getCounty(),
                            collectRequest.getStreet(),
                            collectRequest.getAddress(),
                            collectRequest.getRemark(),
                            listToString(collectRequest.getPhotos()),
                            collectRequest.getExpressNumber(),
                            collectRequest.getSender(),
                            collectRequest.getNation(),
                            collectRequest.getIdentifyCode(),
                            collectRequest.getPhoneNumber(),
                            collectRequest.getReceiverCity(),
                            collectRequest.getReceiverMobilephone()
                    });
        } else {
            // For an existing record the id is reused, and only the supplied non-blank fields
            // replace the stored ones.
            updateExpress(id, collectRequest);
        }
    }

    /**
     * update the data
     *
     * @param id id
     */
    public void update(int id) {
        // Marks the row with state 1, while rows inserted by add start at 0; an id that matches no
        // row changes nothing.
        ContentValues cv = new ContentValues();
        cv.put("state", 1);
        db.update("express", cv, "id = ?", new String[]{id + ""});
    }

    /**
     * delete the data
     *
     * @param id id
     */
    public void delete(int id) {
        // Deletes only the row; any photo files it references stay on disk, unlike in delete().
        db.delete("express", "id = ?", new String[]{id + ""});
    }

    public boolean delete() {
        // Photo files are deleted first, using each stored path as a file path; paths whose files
        // no longer exist are skipped.
        List<CollectRequest> list = selectList();
        for (CollectRequest collectRequest : list) {
            if (collectRequest.getPhotos() != null && collectRequest.getPhotos().size() != 0) {
                for (String photo : collectRequest.getPhotos()) {
                    File file = new File(photo);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }

        try {
            // Clears every row in one statement. An SQLException becomes a false return, and by
            // then the file deletions above have already happened.
            db.execSQL("delete from express");
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * select all data
     *
     * @return map
     */
    public Map<Integer, CollectRequest> selectMap() {
        // Uses the same column mapping as selectList but keys each record by its row id, so
        // callers can pass that id to update or delete; the HashMap keeps no row order.
        String sql = "select * from express";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        Map<Integer, CollectRequest> map = new HashMap<>();
        while (cursor.moveToNext()) {
            CollectRequest collectRequest = new CollectRequest(
                    cursor.getString(cursor.getColumnIndex("longitude")),
                    cursor.getString(cursor.getColumnIndex("latitude")),
                    cursor.getString(cursor.getColumnIndex("province")),
                    cursor.getString(cursor.getColumnIndex("city")),
                    cursor.getString(cursor.getColumnIndex("country")),
                    cursor.getString(cursor.getColumnIndex("street")),
                    cursor.getString(cursor.getColumnIndex("address")),
                    cursor.getString(cursor.getColumnIndex("remark")),
                    stringToList(cursor.getString(cursor.getColumnIndex("photouri"))),
                    cursor.getString(cursor.getColumnIndex("expressNumber")),
                    cursor.getString(cursor.getColumnIndex("sender")),
                    cursor.getString(cursor.getColumnIndex("identifyCode")),
                    cursor.getString(cursor.getColumnIndex("nation")),
                    cursor.getString(cursor.getColumnIndex("phoneNumber")),
                    cursor.getString(cursor.getColumnIndex("receiverCity")),
                    cursor.getString(cursor.getColumnIndex("receiverMobilephone")));
            map.put(cursor.getInt(cursor.getColumnIndex("id")), collectRequest);
        }
        cursor.close();
        return map;
    }

    /**
     * select all data
     *
     * @return list
     */
    public List<CollectRequest> selectList() {
        // The query has no order by clause, so row order is not fixed, and no id is kept, so this
        // list alone cannot address a row.
        String sql = "select * from express";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        List<CollectRequest> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            CollectRequest collectRequest = new CollectRequest(
                    cursor.getString(cursor.getColumnIndex("longitude")),
                    cursor.getString(cursor.getColumnIndex("latitude")),
                    cursor.getString(cursor.getColumnIndex("province")),
                    cursor.getString(cursor.getColumnIndex("city")),
                    cursor.getString(cursor.getColumnIndex("country")),
                    cursor.getString(cursor.getColumnIndex("street")),
                    cursor.getString(cursor.getColumnIndex("address")),
                    cursor.getString(cursor.getColumnIndex("remark")),
                    stringToList(cursor.getString(cursor.getColumnIndex("photouri"))),
                    cursor.getString(cursor.getColumnIndex("expressNumber")),
                    cursor.getString(cursor.getColumnIndex("sender")),
                    cursor.getString(cursor.getColumnIndex("identifyCode")),
                    cursor.getString(cursor.getColumnIndex("nation")),
                    cursor.getString(cursor.getColumnIndex("phoneNumber")),
                    cursor.getString(cursor.getColumnIndex("receiverCity")),
                    cursor.getString(cursor.getColumnIndex("receiverMobilephone")));
            list.add(collectRequest);
        }
        cursor.close();
        return list;
    }

    public int countAll() {
        // Counts by running the full query and reading the cursor's row count.
        String sql = "select * from express";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public int countHistory() {
        // Today as an integer in the same yyyyMMdd form that add and updateExpress store, so the
        // comparison is a plain integer test.
        int createdate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));

        // Counts every row whose date differs from today, so any earlier day falls into history. A
        // row with a null createdate matches neither this query nor countToday, because an SQL
        // comparison with null is never true.
        String sql = "select * from express where createdate <>" + createdate;
        Cursor cursor = db.rawQuery(sql, new String[]{});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * The caller must pass the date in the yyyyMMdd integer form used by createdate.
     */
    public int countToday(int date) {
        String sql = "select * from express where createdate = " + date;
        Cursor cursor = db.rawQuery(sql, new String[]{});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Joins the paths with commas and drops the trailing comma. For example, [a.jpg, b.jpg] gives
     * a.jpg,b.jpg, and an empty list gives an empty string; a path that contains a comma is split
     * apart when read back through stringToList.
     */
    private String listToString(List<String> photos) {
        StringBuffer stringBuffer = new StringBuffer();
        for (String photoUri : photos) {
            stringBuffer.append(photoUri).append(",");
        }
        return stringBuffer.length() > 0 ? stringBuffer.deleteCharAt(stringBuffer.length() - 1).toString() : stringBuffer.toString();
    }

    /**
     * Splits the stored string back on commas; for example, a.jpg,b.jpg gives [a.jpg, b.jpg].
     */
    private List<String> stringToList(String s) {
        List<String> uriList = new ArrayList<>();
        String[] uris = s.split(",");
        Collections.addAll(uriList, uris);
        return uriList;
    }

    /**
     * True when at least one row has this express number, found by counting the cursor's rows.
     */
    public boolean chkExpresNumber(String expressNumber) {
        String sql = "select * from express where expressNumber = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{expressNumber});
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * Rows are ordered by id descending, so the first row is the newest one with this number. The
     * loop reads it once and breaks, and a null result means no row matched.
     */
    public Integer selectLastExpressNumber(String s) {
        Integer id = null;
        String sql = "select * from express where expressNumber=? order by id desc";
        Cursor cursor = db.rawQuery(sql, new String[]{s});
        while (cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("id"));
            break;
        }
        cursor.close();
        return id;
    }

    /**
     * Builds a partial update: a field is written only when its value is not blank, or, for
     * photos, when the list is not empty, so missing input keeps the stored value. remark and
     * state are never written here.
     */
    public void updateExpress(int id, CollectRequest collectRequest) {
        ContentValues cv = new ContentValues();
        if (StringUtils.isNotBlank(collectRequest.getLongitude())) {
            cv.put("longitude", collectRequest.getLongitude());
        }
        if (StringUtils.isNotBlank(collectRequest.getLatitude())) {
            cv.put("latitude", collectRequest.getLatitude());
        }
        if (StringUtils.isNotBlank(collectRequest.getProvince())) {
            cv.put("province", collectRequest.getProvince());
        }
        if (StringUtils.isNotBlank(collectRequest.getCity())) {
            cv.put("city", collectRequest.getCity());
        }
        if (StringUtils.isNotBlank(collectRequest.getCounty())) {
            cv.put("country", collectRequest.getCounty());
        }
        if (StringUtils.isNotBlank(collectRequest.getStreet())) {
            cv.put("street", collectRequest.getStreet());
        }
        if (StringUtils.isNotBlank(collectRequest.getAddress())) {
            cv.put("address", collectRequest.getAddress());
        }
        if (CollectionUtils.isNotEmpty(collectRequest.getPhotos())) {
            cv.put("photouri", listToString(collectRequest.getPhotos()));
        }
        if (StringUtils.isNotBlank(collectRequest.getSender())) {
            cv.put("sender", collectRequest.getSender());
        }
        if (StringUtils.isNotBlank(collectRequest.getNation())) {
            cv.put("nation", collectRequest.getNation());
        }
        if (StringUtils.isNotBlank(collectRequest.getIdentifyCode())) {
            cv.put("identifyCode", collectRequest.getIdentifyCode());
        }
        if (StringUtils.isNotBlank(collectRequest.getPhoneNumber())) {
            cv.put("phoneNumber", collectRequest.getPhoneNumber());
        }
        if (StringUtils.isNotBlank(collectRequest.getReceiverCity())) {
            cv.put("receiverCity", collectRequest.getReceiverCity());
        }
        if (StringUtils.isNotBlank(collectRequest.getReceiverMobilephone())) {
            cv.put("receiverMobilephone", collectRequest.getReceiverMobilephone());
        }
        // createdate is always reset to today, so an updated record moves into today's countToday
        // result and out of countHistory.
        cv.put("createdate", Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())));

        // Applies the collected columns to the row with this id; the ContentValues always holds at
        // least createdate.
        db.update("express", cv, "id = ?", new String[]{id + ""});
    }
}
