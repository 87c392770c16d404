/*
 * Stores, reads, changes and deletes game history rows in the DBHistoryHelper table, matching rows
 * by the game id column. Every public method except clearAllData first reopens the database
 * through initDB with the App instance as context, so no separate open step is needed. The shared
 * static helper and database are therefore replaced on each call. insertData asks isHaveData
 * whether the id is already stored and skips it if so, and queryData turns the rows it reads into
 * GameHistory objects.
 */
package com.calnetec.markets.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calnetec.markets.App;
import com.calnetec.markets.app.AppConfig;
import com.calnetec.markets.bean.GameHistory;

import java.util.ArrayList;
import java.util.List;

public class HistoryDbUtils {
    private static final String TAG = "HistoryDbUtils";

    /**
     * Shared by all methods and replaced by every initDB call, so a reference taken before a later
     * call may belong to a closed helper.
     */
    private static DBHistoryHelper mHelper;
    private static SQLiteDatabase mDatabase;
    private static Context mContext;

    /**
     * Each call closes the previous helper, builds a new helper and a writable database and
     * replaces the static fields.
     */
    private static void initDB(Context context) {
        if (mHelper != null) {
            // Closing the old helper before building a new one leaves this class holding one open
            // helper at a time.
            mHelper.close();
        }
        mContext = context;
        mHelper = new DBHistoryHelper(context);
        mDatabase = mHelper.getWritableDatabase();
    }

    /**
     * 删除整个表所有数据
     */
    public static void clearAllData () {
        // When nothing has been opened yet, the database is opened first; the rows are cleared
        // either way.
        if (mDatabase == null) {
            initDB(App.getInstance());
        }
        AppConfig.Log.e(TAG, "mDatabase ！= null，直接清空了数据");
        // Removes every row but keeps the table, so later inserts still work without onCreate
        // running again.
        mDatabase.execSQL("DELETE FROM " + DBHistoryHelper.TABLE_NAME);

    }

    /**
     * 插入一条数据，提供内容
     */
    public static void insertData(String gamename, int id, String img_res, String game_type, String gameUrl, String gameNumber) {
        initDB(App.getInstance());
        // isHaveData calls initDB again, so the insert below runs on the database it opened. The
        // int id is stored as text because the column is varchar; for example id 7 is saved as
        // "7", which matches the "7" passed here.
        boolean isHave = isHaveData(id + "");
        //如果插入的数据不存在，即key里面游戏id不存在
        if (!isHave) {
            ContentValues cv = new ContentValues();
            cv.put(DBHistoryHelper.GAME_NAME, gamename);
            cv.put(DBHistoryHelper.ID, id);
            cv.put(DBHistoryHelper.IMG_RES, img_res);
            cv.put(DBHistoryHelper.GAME_TYPE, game_type);
            cv.put(DBHistoryHelper.GAME_URL, gameUrl);
            cv.put(DBHistoryHelper.GAME_NUMBER, gameNumber);
            // SQLite fills in _id; any argument passed as null is stored as NULL.
            mDatabase.insert(DBHistoryHelper.TABLE_NAME, null, cv);
            AppConfig.Log.e(TAG, "插入成功");
        }
    }

    /**
     * 查询是否存在gameId的数据
     */
    public static boolean isHaveData(String queryGameId) {
        initDB(App.getInstance());
        // Only the first matching row is read and its values are only logged; the result depends
        // just on whether any row has this id.
        Cursor cursor = mDatabase.query(DBHistoryHelper.TABLE_NAME, new String[]{DBHistoryHelper.ID,
                        DBHistoryHelper.GAME_NAME, DBHistoryHelper.IMG_RES, DBHistoryHelper.GAME_TYPE, DBHistoryHelper.GAME_URL, DBHistoryHelper.GAME_NUMBER},
                DBHistoryHelper.ID + " = ?", new String[]{queryGameId}, null, null, null, null);
        if (cursor != null) {
            //获取各字段对应的列索引
            int game_name_Index = cursor.getColumnIndex(DBHistoryHelper.GAME_NAME);
            int game_id_Index = cursor.getColumnIndex(DBHistoryHelper.ID);
            int img_res = cursor.getColumnIndex(DBHistoryHelper.IMG_RES);
            int game_type = cursor.getColumnIndex(DBHistoryHelper.GAME_TYPE);
            int game_url = cursor.getColumnIndex(DBHistoryHelper.GAME_URL);
            int game_number = cursor.getColumnIndex(DBHistoryHelper.GAME_NUMBER);

            if (cursor.moveToNext()) {
                String game_name = cursor.getString(game_name_Index);
                String game_id = cursor.getString(game_id_Index);
                String imgRes = cursor.getString(img_res);
                String type = cursor.getString(game_type);
                String url = cursor.getString(game_url);
                String number = cursor.getString(game_number);

                Log.e(TAG, "有这个数据了 无需插入---> game_name: " + game_name + " , game_id: " + game_id + " , imgRes: " + imgRes + " , type: " + type + " , url: " + url + " , number: " + number);

                //有此gameid数据,就不必再进行插入
                cursor.close();
                return true;
            }

        }
        cursor.close();
        return false;
    }

    /**
     * 删除数据
     */
    public static void deleteData(String gameId) {
        initDB(App.getInstance());
        //被删除的数量
        int count = mDatabase.delete(DBHistoryHelper.TABLE_NAME, DBHistoryHelper.ID + " = ?", new String[]{gameId});
        AppConfig.Log.e(TAG, "删除数量：" + count);
    }

    /**
     * 修改数据
     */
    public static void updateData(String updateGameId, String gamename, int id, String img_res, String game_type) {
        initDB(App.getInstance());
        ContentValues cv = new ContentValues();
        cv.put(DBHistoryHelper.GAME_NAME, gamename);
        // Only name, id, image and type are rewritten; game_url and game_number keep their stored
        // values. The id itself can change, e.g. updateGameId "3" with id 5 moves that row to id
        // 5.
        cv.put(DBHistoryHelper.ID, id);
        cv.put(DBHistoryHelper.IMG_RES, img_res);
        cv.put(DBHistoryHelper.GAME_TYPE, game_type);

        //修改结果
        int count = mDatabase.update(DBHistoryHelper.TABLE_NAME, cv, DBHistoryHelper.ID + " = ?", new String[]{updateGameId});
        AppConfig.Log.e(TAG, "修改成功：" + count);
    }

    /**
     * 查询所有数据或者具体某条数据
     */
    public static List<GameHistory> queryData(String queryGameId) {
        List<GameHistory> list = new ArrayList<>();
        initDB(App.getInstance());
        Cursor cursor;
        //判断是查找所有数据还是某个特定数据
        if (queryGameId == null || queryGameId.equals("")) {
            // Null columns return every column including _id, which the index lookups below skip
            // because they fetch columns by name.
            cursor = mDatabase.query(DBHistoryHelper.TABLE_NAME, null, null, null, null, null, null);
        } else {
            cursor = mDatabase.query(DBHistoryHelper.TABLE_NAME, new String[]{DBHistoryHelper.ID,
                            DBHistoryHelper.GAME_NAME, DBHistoryHelper.IMG_RES, DBHistoryHelper.GAME_TYPE, DBHistoryHelper.GAME_URL, DBHistoryHelper.GAME_NUMBER},
                    DBHistoryHelper.ID + " = ?", new String[]{queryGameId}, null, null, null, null);
        }

        if (cursor != null) {
            //获取各字段对应的列索引
            int game_name_Index = cursor.getColumnIndex(DBHistoryHelper.GAME_NAME);
            int game_id_Index = cursor.getColumnIndex(DBHistoryHelper.ID);
            int img_res = cursor.getColumnIndex(DBHistoryHelper.IMG_RES);
            int game_type = cursor.getColumnIndex(DBHistoryHelper.GAME_TYPE);
            int game_url = cursor.getColumnIndex(DBHistoryHelper.GAME_URL);
            int game_number = cursor.getColumnIndex(DBHistoryHelper.GAME_NUMBER);

            while (cursor.moveToNext()) {
                String game_name = cursor.getString(game_name_Index);
                String game_id = cursor.getString(game_id_Index);
                String imgRes = cursor.getString(img_res);
                String type = cursor.getString(game_type);
                String url = cursor.getString(game_url);
                String number = cursor.getString(game_number);

                // GameHistory takes the fields in this order: name, id, image, type, url, number.
                GameHistory historyBean = new GameHistory(game_name, game_id, imgRes, type, url, number);

                Log.e(TAG, "game_name: " + game_name + " , game_id: " + game_id + " , imgRes: " + imgRes + " , type: " + type + " , url: " + url + " , number: " + number);

                list.add(historyBean);
            }
        }
        cursor.close();

        // There is no ORDER BY, so rows come in SQLite's default order; an empty table gives an
        // empty list rather than null.
        return list;
    }
}
