package app.core.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import g.s.s;

import app.core.db.IconConfigDBHelper;
import app.model.UserPkgExtraInfo;
import app.model.UserPkgName;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 包用户信息配置读取组件
 *
 */
public final class ConfigReader {

    @NotNull
    public final Context context;

    /**
     * 读取全部包配置对象列表（按 _index 排序）.
     *
     * @return 包配置对象列表
     */
    @NotNull
    public final List<UserPkgName> loadEntries() {
        List<UserPkgName> entries = new ArrayList<>();
        SQLiteDatabase db = (new IconConfigDBHelper(this.context)).getReadableDatabase();
        Throwable failure = null;

        try {
            Cursor cursor = db.query("config", new String[]{"*"}, null, null, null, null, "_index");
            int i = 0;

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                UserPkgName result = new UserPkgName(cursor.getString(cursor.getColumnIndex("package_name")), cursor.getInt(cursor.getColumnIndex("user_id")));
                int index = i++;
                // Any nonzero is_multi_instance value reads as true.
                result.extraInfo = new UserPkgExtraInfo(index, cursor.getInt(cursor.getColumnIndex("is_multi_instance")) != 0);
                entries.add(result);
            }
            cursor.close();
        } catch (Throwable t) {
            failure = t;
            throw t;
        } finally {
            s.c(db, failure);
        }

        return entries;
    }

    public ConfigReader(@NotNull Context context) {
        super();
        this.context = context;
    }
}
