package app.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

import app.core.util.BitmapUtils;
import app.core.util.UserHandleReflect;

import com.c4x.quickreplyplus.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.lang.ref.SoftReference;

/**
 * The icon of an app for one user.
 * packageName: package name of the icon.
 * userId: user id of the icon.
 * isMultiInstance: whether the app opens as another instance.
 * actionType: the action type of the icon.
 */
public final class LaunchIcon {
    public final String packageName;
    public final int userId;
    public final boolean isMultiInstance;
    public final ActionType actionType;

    /**
     * The constructor does not set this, so it stays null until assigned.
     */
    public Function0<Unit> onLaunch;

    /*
     * Cache the icon of the app.
     */
    public SoftReference<Bitmap> bitmapCache;

    public LaunchIcon(String packageName, int userId, boolean isMultiInstance, ActionType actionType) {
        this.packageName = packageName;
        this.userId = userId;
        this.isMultiInstance = isMultiInstance;
        this.actionType = actionType;
    }

    public enum ActionType {
        OPEN_APP, CUSTOMER
    }

    /*
     * Return the icon of the app.
     */
    public final Bitmap getBitmap(Context context) {
        // The soft referent can be collected between ensureBitmap and get, so a null result below
        // is reloaded rather than returned.
        this.ensureBitmap(context);

        Bitmap bitmap = bitmapCache.get();

        if (bitmap != null) {
            return bitmap;
        }

        bitmap = this.loadIcon(context);
        bitmapCache = new SoftReference<>(bitmap);
        return bitmap;
    }

    /**
     * Load the icon of the app.
     */
    public final Bitmap loadIcon(Context context) {
        Bitmap bitmap;

        try {
            int uid = UserHandleReflect.uidForUser(userId);

            PackageManager packageManager = context.getPackageManager();
            Drawable origAppIcon = packageManager.getApplicationIcon(packageName);
            // The icon gets the badge of the user's profile, so icons from different users of one
            // package can be told apart.
            Drawable iconDrawable =
                packageManager.getUserBadgedIcon(origAppIcon, UserHandle.getUserHandleForUid(uid));
            // 12 is the mask of the arguments left at their defaults (the two zeros)
            bitmap = BitmapUtils.toBitmap(context, iconDrawable, 0, 0, 12);
        } catch (Exception e) {
            // Any failure, including a missing package, falls back to the unknown icon, so this
            // never returns because of an exception.
            bitmap = BitmapUtils.bitmapFromResource(context, R.drawable.ic_icon_unknown);
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Make sure the icon cache holds a bitmap.
     */
    public final void ensureBitmap(Context context) {
        // The cache is reloaded both when it was never set and when the garbage collector cleared
        // it.
        if (bitmapCache == null) {
            bitmapCache = new SoftReference<>(loadIcon(context));
        } else if (bitmapCache.get() == null) {
            bitmapCache = new SoftReference<>(loadIcon(context));
        }
    }

    /**
     * Free up the bitmap cache.
     */
    public final void recycle() {
        // After recycle the bitmap is unusable. Clearing the reference makes the next getBitmap
        // load a fresh one instead of returning the recycled bitmap.
        if (bitmapCache != null) {
            Bitmap bitmap = bitmapCache.get();
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmapCache.clear();
        }
    }

}
