/*
 * Runnable that, holding the host's lock, has every click-area icon of the halo view ensure its
 * bitmap for the view's context, then sends empty message 1 to the host's handler.
 */
package app.floatwindow;

import android.content.Context;

import app.model.LaunchIcon;

import org.jetbrains.annotations.NotNull;

public final class NotifyRunnable implements Runnable {

    @NotNull
    public final FloatingBallManager host;

    public final void run() {
        // 1. 若锁未初始化，直接终止执行
        Object lock = host.lock;
        // With no lock there is nothing to hold, so no bitmaps are loaded and no message is sent.
        if (lock == null) {
            return;
        }

        // 2. 同步代码块：保证多线程安全执行以下逻辑
        synchronized (lock) {
            // 遍历光环视图中的点击区域，确保每个图标的位图已加载
            for (LaunchIcon data : host.haloView.clickAreas) {
                Context context = host.haloView.getContext();
                data.ensureBitmap(context);
            }

            // 向处理器发送消息 1
            host.handler.sendEmptyMessage(1);
        }
    }

    public NotifyRunnable(@NotNull FloatingBallManager host) {
        this.host = host;
    }
}
