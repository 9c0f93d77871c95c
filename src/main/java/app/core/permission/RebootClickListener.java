/*
 * One shared listener reboots the device through a root shell when its dialog button is pressed,
 * whichever button it is.
 */
package app.core.permission;

import android.content.DialogInterface;

import app.io.shell.RootShell;

/**
 * 重启提示框
 */
public final class RebootClickListener implements DialogInterface.OnClickListener {

    public static final RebootClickListener INSTANCE = new RebootClickListener();

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        RootShell.exec("svc power reboot");
    }
}
