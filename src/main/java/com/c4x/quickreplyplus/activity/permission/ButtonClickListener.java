/*
 * Adapts a Kotlin no-argument function to a View.OnClickListener, running the action on every
 * click and ignoring which view was clicked.
 */
package com.c4x.quickreplyplus.activity.permission;

import android.view.View;

import kotlin.jvm.functions.Function0;

// 实现了 OnClickListener 接口
public final class ButtonClickListener implements View.OnClickListener {
    public final Function0 action;

    @Override
    public final void onClick(View v) {
        this.action.invoke();
    }

    public ButtonClickListener(Function0 action) {
        this.action = action;
    }
}
