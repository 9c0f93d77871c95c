package com.c4x.quickreplyplus.activity.permission;

import android.view.View;

import h.l.a.a;

// 实现了 OnClickListener 接口
public final class ButtonClickListener implements View.OnClickListener {
    /**
     * The action is called on every click with no null check, so it must be non-null.
     */
    public final a action;

    @Override
    public final void onClick(View v) {
        this.action.a();
    }

    public ButtonClickListener(a action) {
        this.action = action;
    }
}
