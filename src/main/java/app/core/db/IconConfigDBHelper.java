/*
 * Creates and migrates the SQLite database icon_config.db at schema version 3, which holds one
 * config row per package and user id with an _index and a multi-instance flag. SQLiteOpenHelper
 * calls onCreate on a fresh database, which builds the table and inserts seed rows. It calls
 * onUpgrade when the stored version is lower, which either carries rows over through a temporary
 * table or discards them.
 */
package app.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class IconConfigDBHelper extends SQLiteOpenHelper {

    /**
     * Seed rows in column order package_name, user_id, _index, is_multi_instance: all use user 0,
     * take indices 0 to 2, and are flagged 1.
     */
    public static final String [] INSERT_STATEMENTS = new String[]{
            "insert into config values('com.tencent.mobileqq',0,0,1)",
            "insert into config values('com.tencent.mm',0,1,1)",
            "insert into config values('com.tencent.tim',0,2,1)"
    };

    /**
     * Run in order: copy rows into config_t, drop config, recreate it with the composite primary
     * key, copy the rows back with is_multi_instance set to 1, then drop config_t. The select *
     * copy needs the old config to have exactly config_t's three columns.
     */
    public static final String [] UPGRADE_STATEMENTS = new String[]{
        //backup old data
        "create table config_t (" +
                "package_name text, " +
                "user_id int default 0, " +
                "_index int)",
        "insert into config_t select * from config",
        "drop table config",
        //create new table
        "create table config (" +
                "package_name text," +
                "user_id int," +
                "_index int, " +
                "is_multi_instance int2," +
                "primary key (package_name,user_id))",
        //restore old data
        "insert into config (package_name,user_id,_index,is_multi_instance)" +
                "select package_name,user_id,_index,1 from config_t",
        "drop table config_t"
    };

    public IconConfigDBHelper(Context context) {
        // Version 3 is the value that makes SQLiteOpenHelper call onUpgrade for databases stored
        // at version 1 or 2.
        super(context, "icon_config.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("create table config (" +
                "package_name text," +
                "user_id int," +
                "_index int, " +
                "is_multi_instance int2," +
                "primary key (package_name,user_id))");

        for (String statement : INSERT_STATEMENTS) {
            db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,int oldVer,int newVer) {
        if (oldVer >= 2) {
            /*for upgrading from version 2 or later*/
            for (String statement : UPGRADE_STATEMENTS) {
                db.execSQL(statement);
            }
        } else {
            // Below version 2 the old rows are dropped and the table is recreated empty, without
            // the seed rows onCreate adds.
            db.execSQL("drop table config");

            db.execSQL("create table config (" +
                    "package_name text," +
                    "user_id int," +
                    "_index int, " +
                    "is_multi_instance int2," +
                    "primary key (package_name,user_id))");
        }

        Log.w("IconConfigDBHelper",
                "db has upgraded from " + oldVer + " to " + newVer);
    }
}
