/*
 * Defines the single SQLite table, in history.db, that holds game history rows, and lets Android
 * create it the first time the database is opened.
 */
package com.calnetec.markets.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHistoryHelper extends SQLiteOpenHelper {

    //创建数据库名
    public static final String DB_NAME = "history.db";

    //表名
    public static final String TABLE_NAME = "table_history";

    //版本
    public static final int DB_VERSION = 1;

    //字段
    public static final String GAME_NAME = "name_name"; //游戏名称
    public static final String ID = "id";               //游戏id
    public static final String IMG_RES = "img_res";     //游戏图片
    public static final String GAME_TYPE = "game_type"; //游戏类型
    public static final String GAME_URL = "game_url";   //游戏地址
    public static final String GAME_NUMBER = "game_number"; //游戏编号

    public DBHistoryHelper(Context context) {
        // Passes version 1 and no cursor factory; SQLiteOpenHelper runs onCreate only when
        // history.db does not exist yet, and a raised DB_VERSION calls onUpgrade instead.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        //sql内容
        String sql = "create table " + TABLE_NAME + "(_id integer primary key autoincrement, id varchar, name_name varchar, img_res varchar, game_type varchar, game_url varchar, game_number varchar)";
        // _id is an autoincrement row key separate from the id column; id stores the game id as
        // text with no unique constraint, so repeats are kept out only by callers such as
        // HistoryDbUtils.insertData.
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
