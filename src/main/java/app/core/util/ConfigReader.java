/*
 * Reads the per-user package configuration from the config table and merges it with the launchable
 * apps of every user profile. loadEntries turns each row, taken in _index order, into a
 * UserPkgName whose extra info holds the row's position and its multi-instance flag.
 * getAllAppsInfo calls loadEntries once, then walks each profile's launcher activities and looks
 * each package up in that list to build selection items. Each call opens its own database or
 * system services; the only shared state is the context.
 */
package app.core.util;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.UserHandle;
import android.os.UserManager;

import kotlin.io.CloseableKt;

import app.core.db.IconConfigDBHelper;
import app.model.PkgSelectItem;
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
        // Each call makes a new helper and a readable database; closeFinally in the finally block
        // closes it, and if the body threw, a failure while closing is added to that original
        // error as suppressed.
        SQLiteDatabase db = (new IconConfigDBHelper(this.context)).getReadableDatabase();
        Throwable failure = null;

        try {
            Cursor cursor = db.query("config", new String[]{"*"}, null, null, null, null, "_index");
            // The index given to each entry is the row's position in this result, not the stored
            // _index value: rows with _index 3, 7 and 9 get 0, 1 and 2.
            int i = 0;

            // On an empty table the cursor is already after the last row, so the loop never runs
            // and an empty list is returned.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                UserPkgName result = new UserPkgName(cursor.getString(cursor.getColumnIndex("package_name")), cursor.getInt(cursor.getColumnIndex("user_id")));
                int index = i++;
                // Any non-zero is_multi_instance value counts as true.
                result.extraInfo = new UserPkgExtraInfo(index, cursor.getInt(cursor.getColumnIndex("is_multi_instance")) != 0);
                entries.add(result);
            }
            cursor.close();
        } catch (Throwable t) {
            failure = t;
            // The try body throws only unchecked exceptions, so the compiler lets this rethrow of
            // a Throwable pass without a throws clause.
            throw t;
        } finally {
            CloseableKt.closeFinally(db, failure);
        }

        return entries;
    }

    /**
     * Every launchable app of every user profile, once per profile. Apps in the config table come
     * checked with their saved index and flag; the others unchecked with a new name's extra info.
     */
    @NotNull
    public final ArrayList<PkgSelectItem> getAllAppsInfo() {
        List<UserPkgName> saved = loadEntries();
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        ArrayList<PkgSelectItem> result = new ArrayList<>();
        for (UserHandle user : userManager.getUserProfiles()) {
            // the same number SpreadLauncherView compares with Process.myUserHandle().hashCode()
            int userId = user.hashCode();
            for (LauncherActivityInfo info : launcherApps.getActivityList(null, user)) {
                UserPkgName name = new UserPkgName(info.getApplicationInfo().packageName, userId);
                // The match uses UserPkgName.equals; -1 means the app has no saved row, so it is
                // listed unchecked.
                int savedIndex = saved.indexOf(name);
                UserPkgExtraInfo extraInfo = savedIndex >= 0 ? saved.get(savedIndex).extraInfo : name.extraInfo;
                String label = info.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
                PkgSelectItem item = new PkgSelectItem(name.pkgName, userId, label, savedIndex >= 0, extraInfo.index);
                item.extraInfo = extraInfo;
                // An app with several launcher activities in one profile yields equal items;
                // contains, using PkgSelectItem.equals, keeps only the first, at the cost of a
                // linear scan per activity.
                if (!result.contains(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public ConfigReader(@NotNull Context context) {
        super();
        this.context = context;
    }
}
