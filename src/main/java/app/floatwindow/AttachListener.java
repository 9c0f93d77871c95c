/*
 * One-shot attach listener: on attach it calls host.snapToEdge(false), then removes itself from
 * host.haloView so later attaches there do nothing.
 */
package app.floatwindow;

import android.view.View;

import org.jetbrains.annotations.NotNull;

public final class AttachListener implements View.OnAttachStateChangeListener {

    @NotNull
    public final FloatingBallManager host;

    public void onViewAttachedToWindow(@NotNull View view) {
        host.snapToEdge(false);

        // 移除已使用完毕的监听器
        this.host.haloView.removeOnAttachStateChangeListener(this);
    }

    /**
     * Detach needs no action; the listener is gone after the first attach.
     */
    public void onViewDetachedFromWindow(@NotNull View view) {
        // 不需要处理分离事件，此处保持空实现
    }

    public AttachListener(@NotNull FloatingBallManager host) {
        this.host = host;
    }
}
