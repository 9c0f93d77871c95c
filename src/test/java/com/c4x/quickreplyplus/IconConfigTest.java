/*
 * Robolectric tests of the app-picker screen, run against apps registered with the shadow
 * PackageManager and LauncherApps in user 0 and in a managed profile with id 10. open() installs
 * the apps and reduces the config table to one Bravo row. It then starts IconConfigActivity, runs
 * the AsyncTask work it queued on a separate thread, and idles the main looper so the results
 * reach the lists. The tests read state through rows() for the select list, order() for the order
 * adapter's items and table() for the saved rows. View holders are always fetched through row(),
 * which scrolls and lays out first. back() leads the activity into its result and save path.
 */
package com.c4x.quickreplyplus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.*;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.view.*;

import androidx.recyclerview.widget.RecyclerView;

import app.core.db.IconConfigDBHelper;
import app.model.UserPkgName;
import app.ui.adapter.AppOrderAdapter;
import app.ui.adapter.AppSelectAdapter;

import com.c4x.quickreplyplus.activity.icon_config.IconConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.*;

import static android.os.Looper.getMainLooper;
import static java.util.stream.Collectors.joining;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app picker, started on apps registered with LauncherApps in two user profiles. */
@RunWith(RobolectricTestRunner.class)
public class IconConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open(), as are select and order, and null before it runs.
     */
    private IconConfigActivity activity;
    private RecyclerView select, order;

    @Test
    public void listsAllAppsWithTheSavedOneCheckedAndLeavingUnchangedSetsNoResult() throws Exception {
        open(0);
        // Bravo is the only saved app, so it is the only checked row and the only order item; the
        // other three rows are unchecked.
        assertEquals("Bravo+ Alpha- Charlie- Delta-", rows());
        assertEquals("com.example.bravo/0/0/0/1", order());
        assertEquals(View.VISIBLE, orderRow(0).multiInstanceView.getVisibility());
        // The load dialog keeps its last progress text, which ends with the work-profile app and
        // its user id 10.
        assertTrue(activity.loadDialog.textView.getText().toString().endsWith("(3/4)\ncom.example.delta-10"));

        // Leaving with nothing changed gives RESULT_CANCELED with no intent, and the table still
        // holds the single seeded row as package/user/_index/is_multi_instance.
        back();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        assertEquals("com.example.bravo/0/0/1", table());
    }

    @Test
    public void checkingAppendsToTheOrderListAndThe49thIsRefused() throws Exception {
        // The 46 fillers plus the four named apps make 50 rows.
        open(46); // 50 apps
        row(select, 1).itemView.performClick();
        assertEquals("com.example.bravo/0/0/0/1 com.example.alpha/0/1/1/1", order());
        // Fails here if the appended item never got a view holder.
        row(order, 1); // the new row is laid out
        // Bravo is already in the list; Alpha plus positions 2 to 47 add 1 + 46 = 47 more, so the
        // list reaches 48.
        for (int pos = 2; pos < 48; pos++) row(select, pos).itemView.performClick();
        List<?> items = ((AppOrderAdapter) order.getAdapter()).items;
        assertEquals(48, items.size());

        AppSelectAdapter.AppViewHolder refused = (AppSelectAdapter.AppViewHolder) row(select, 48);
        // Row 48 would be the 49th entry, so both its checkbox and its model item must stay
        // unchecked and the list stays at 48.
        refused.itemView.performClick();
        assertFalse(refused.checkBox.isChecked());
        assertFalse(((AppSelectAdapter) select.getAdapter()).items.get(48).isChecked);
        assertEquals(48, items.size());
    }

    @Test
    public void dragAndTapThenLeavingSavesTheNewOrder() throws Exception {
        open(0);
        row(select, 1).itemView.performClick(); // Alpha
        row(select, 3).itemView.performClick(); // Delta, work profile
        assertEquals("Bravo+ Alpha+ Charlie- Delta+", rows());

        // 200 pixels to the right moves Bravo from first to last, and both index fields are
        // renumbered 0, 1, 2.
        drag(orderRow(0).itemView, 200); // Bravo to the end
        assertEquals("com.example.alpha/0/0/0/1 com.example.delta/10/1/1/1 com.example.bravo/0/2/2/1", order());
        AppOrderAdapter.OrderViewHolder delta = orderRow(1);
        // Tapping an order row toggles its multi-instance flag: Delta's icon marker hides, and
        // Delta is later saved with 0.
        delta.itemView.performClick();
        assertEquals(View.INVISIBLE, delta.multiInstanceView.getVisibility());

        // A snapshot of the live threads, so the threads the save starts can be found and joined
        // below.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        back();
        String expected = "com.example.alpha/0/0/1 com.example.delta/10/1/0 com.example.bravo/0/2/1";
        // Result code 2 carries the new order as a parcelable array named config inside a bundle
        // extra also named config.
        assertEquals(2, shadowOf(activity).getResultCode());
        Parcelable[] sent = shadowOf(activity).getResultIntent().getBundleExtra("config").getParcelableArray("config");
        assertEquals(expected, Arrays.stream(sent).map(p -> (UserPkgName) p).map(n -> n.pkgName + "/" + n.userId
                + "/" + n.extraInfo.index + "/" + (n.extraInfo.isMultiInstance ? 1 : 0)).collect(joining(" ")));
        String saved = app.getString(R.string.text_save_success);
        // Polls for up to ten seconds; idling the main looper on each pass lets the toast posted
        // after the save be shown.
        for (long end = System.currentTimeMillis() + 10_000; !saved.equals(ShadowToast.getTextOfLatestToast()); ) {
            assertTrue("no save toast", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle(0);
        }
        assertEquals(expected, table());
        // Each thread absent from the snapshot must end within five seconds.
        for (Thread saver : Thread.getAllStackTraces().keySet()) {
            if (before.contains(saver)) continue;
            saver.join(5000);
            assertFalse("the save thread runs on: " + saver, saver.isAlive());
        }

        // a row bound to an app whose icon was reclaimed shows the placeholder, not the last app's icon
        AppOrderAdapter adapter = (AppOrderAdapter) order.getAdapter();
        AppOrderAdapter.OrderViewHolder row = orderRow(0);
        Bitmap shown = ((BitmapDrawable) row.iconView.getDrawable()).getBitmap();
        // Empties Delta's cache entry (user 10), then rebinds holder 0 to position 1, which is
        // Delta after the drag.
        adapter.iconCache.get(new UserPkgName("com.example.delta", 10)).clear();
        adapter.onBindViewHolder(row, 1);
        assertNotSame(shown, ((BitmapDrawable) row.iconView.getDrawable()).getBitmap());
    }

    /** Installs the apps, keeps only Bravo in the config table, starts the screen and lets it load. */
    private void open(int fillers) throws Exception {
        install("com.example.alpha", "Alpha", 0);
        install("com.example.bravo", "Bravo", 0);
        install("com.example.charlie", "Charlie", 0);
        // The managed profile must exist before Delta is registered under user 10.
        shadowOf(app.getSystemService(UserManager.class)).addProfile(0, 10, "work", ShadowUserManager.FLAG_MANAGED_PROFILE);
        install("com.example.delta", "Delta", 10);
        // Numbering from 10 keeps every filler label two digits long (Zulu 10 to Zulu 55 for 46),
        // so alphabetical order matches creation order.
        for (int i = 0; i < fillers; i++) install("com.example.z" + (10 + i), "Zulu " + (10 + i), 0);
        try (SQLiteDatabase db = new IconConfigDBHelper(app).getWritableDatabase()) {
            db.delete("config", null, null);
            // The four values follow the table's column order: package name, user id, _index,
            // is_multi_instance.
            db.execSQL("insert into config values('com.example.bravo',0,0,1)");
        }
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the load dialog is still showing on the
        // next check.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        activity = Robolectric.buildActivity(IconConfigActivity.class).setup().get();
        assertTrue(activity.loadDialog.isShowing());
        // The collected work runs off the main thread and is joined; idle(0) then runs what it
        // posted to the main looper.
        Thread loader = new Thread(() -> background.forEach(Runnable::run));
        loader.start();
        loader.join();
        idle(0);
        assertFalse(activity.loadDialog.isShowing());
        select = activity.findViewById(R.id.recViewSelect);
        order = activity.findViewById(R.id.recViewOrder);
    }

    /**
     * Installs the package with a fixed label, then registers a launcher activity for the given
     * user through a LauncherActivityInfo built reflectively from a LauncherActivityInfoInternal
     * that carries the user handle.
     */
    private void install(String pkg, String label, int user) {
        ActivityInfo main = new ActivityInfo();
        main.name = pkg + ".Main";
        main.packageName = pkg;
        main.applicationInfo = new ApplicationInfo();
        main.applicationInfo.packageName = pkg;
        main.applicationInfo.nonLocalizedLabel = label;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = main.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(pi);
        UserHandle handle = UserHandle.of(user);
        LauncherActivityInfo info = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, app), ClassParameter.from(LauncherActivityInfoInternal.class,
                        new LauncherActivityInfoInternal(main, new IncrementalStatesInfo(false, 1f, 0), handle)));
        shadowOf(app.getSystemService(LauncherApps.class)).addActivity(handle, info);
    }

    /** The app list's rows: name, + when checked. */
    private String rows() {
        StringBuilder s = new StringBuilder();
        // Every row goes through row(), so rows beyond the screen are scrolled in before being
        // read.
        for (int i = 0; i < select.getAdapter().getItemCount(); i++) {
            AppSelectAdapter.AppViewHolder h = (AppSelectAdapter.AppViewHolder) row(select, i);
            s.append(h.nameView.getText()).append(h.checkBox.isChecked() ? "+ " : "- ");
        }
        return s.toString().trim();
    }

    /** The order list: package/user/index/extraInfo.index/multi-instance. */
    private String order() {
        return ((AppOrderAdapter) order.getAdapter()).items.stream().map(i -> i.pkgName + "/" + i.userId + "/"
                + i.index + "/" + i.extraInfo.index + "/" + (i.extraInfo.isMultiInstance ? 1 : 0)).collect(joining(" "));
    }

    private AppOrderAdapter.OrderViewHolder orderRow(int pos) {
        return (AppOrderAdapter.OrderViewHolder) row(order, pos);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int pos) {
        // Scrolling and then idling runs layout; without it an off-screen position has no holder
        // and the assertion fails.
        list.scrollToPosition(pos);
        idle(0);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(pos);
        assertNotNull("no row " + pos, h);
        return h;
    }

    /** Long-presses a row of the order list, then moves the finger dx pixels to the right and lifts it. */
    private void drag(View row, int dx) {
        // The row's centre in the order list's coordinates, which is where the events are
        // dispatched.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        order.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding past the long-press timeout starts the drag before any movement.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        // Moves in 20-pixel steps, one idle each; for dx = 200 that is ten moves ending exactly at
        // dx.
        for (int moved = 20; moved <= dx; moved += 20) {
            order.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + moved, y, 0));
            idle(20);
        }
        order.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y, 0));
        // A full second lets the drop settle before the list is read.
        idle(1000);
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due by then; 0 runs
        // only what is already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void back() {
        // A down and an up event, followed by idle(0) so the work the back key posts also runs.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
    }

    private String table() {
        try (SQLiteDatabase db = new IconConfigDBHelper(app).getReadableDatabase()) {
            // group_concat over the rows sorted by _index gives one string such as
            // com.example.bravo/0/0/1, comparable to the result and order strings.
            return DatabaseUtils.stringForQuery(db, "select group_concat(package_name||'/'||user_id||'/'||_index||'/'||"
                    + "is_multi_instance, ' ') from (select * from config order by _index)", null);
        }
    }
}
