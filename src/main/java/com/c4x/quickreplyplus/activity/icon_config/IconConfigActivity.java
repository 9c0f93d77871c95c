package com.c4x.quickreplyplus.activity.icon_config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ui.ViewIds;
import app.config.ui.MainContract;
import app.config.ui.MainView;
import app.config.ui.PackageConfigPresenter;
import app.core.dialog.LabelHolder;
import app.core.ui.widget.loading.MessageUpdater;

import com.c4x.quickreplyplus.R;

import g.b.k.g_2;
import g.h.k.d;
import g.q.e.n;

import java.util.HashMap;

public final class IconConfigActivity extends g_2 implements MainView {
    public MainContract presenter;
    public LabelHolder loadDialog;
    public HashMap viewCache;

    @Override
    public void setSaveEnabled(boolean enabled) {
        if (enabled) {
            // txtNoApp1 is VISIBLE when enabled and INVISIBLE otherwise, keeping its layout space
            // either way.
            TextView text_view = (TextView) this.findCachedView(ViewIds.txtNoApp1);
            text_view.setVisibility(0);
        } else {
            TextView text_view = (TextView) this.findCachedView(ViewIds.txtNoApp1);
            text_view.setVisibility(4);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void attachItemTouchHelper(n helper) {
        RecyclerView recycler_view = (RecyclerView) this.findCachedView(ViewIds.recViewOrder);
        RecyclerView attached_view = helper.r;

        // Nothing changes if the helper's r already refers to the order list. Otherwise the old
        // list, if any, is detached first and the per-list state is reset, so no listener or
        // decoration stays on two lists.
        if (attached_view != recycler_view) {
            if (attached_view != null) {
                attached_view.removeItemDecoration(helper);
                helper.r.removeOnItemTouchListener(helper.B);
                helper.r.removeOnChildAttachStateChangeListener(helper);

                for (int index = helper.p.size() - 1; index >= 0; --index) {
                    n.f_2 animation = helper.p.get(0);
                    helper.m_2.a(animation.e);
                }

                helper.p.clear();
                helper.x = null;
                helper.y = -1;
                VelocityTracker tracker = helper.t;

                if (tracker != null) {
                    tracker.recycle();
                    helper.t = null;
                }

                n.e gesture_listener = helper.A;

                if (gesture_listener != null) {
                    gesture_listener.a = false;
                    helper.A = null;
                }

                if (helper.z != null) {
                    helper.z = null;
                }
            }

            // r is assigned before the null check, so passing a null list only detaches and leaves
            // the helper unattached.
            helper.r = recycler_view;
            if (recycler_view != null) {
                // The swipe velocities come from the new list's resources and the touch slop from
                // its context. They are read before the listeners are added, so the first touch
                // sees them.
                Resources res = recycler_view.getResources();
                helper.f = res.getDimension(g.q.b_2.item_touch_helper_swipe_escape_velocity);
                helper.g_3 = res.getDimension(g.q.b_2.item_touch_helper_swipe_escape_max_velocity);
                helper.q = ViewConfiguration.get(helper.r.getContext()).getScaledTouchSlop();
                helper.r.addItemDecoration(helper);
                helper.r.addOnItemTouchListener(helper.B);
                helper.r.addOnChildAttachStateChangeListener(helper);
                helper.A = helper.new e();
                helper.z = new d(helper.r.getContext(), helper.A);
                return;
            } else {
                return;
            }
        } else {
            return;
        }
    }

    @Override
    public void showMessage(String msg) {
        LabelHolder dialog = this.loadDialog;
        // The text update is posted to the dialog's handler, so it runs on that handler's thread
        // rather than the caller's.
        dialog.handler.post(new MessageUpdater(dialog, msg));
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar home button both call onLeave before finishing, so the presenter is
        // told on either exit.
        this.presenter.onLeave();
        this.finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_icon_config);
        // The presenter and dialog are created before any view callback can run. start() comes
        // last, after both lists have their adapters and layout managers.
        this.presenter = new PackageConfigPresenter(this);
        this.loadDialog = new LabelHolder(this);

        Toolbar tool_bar = (Toolbar) this.findCachedView(ViewIds.toolbar);
        this.I(tool_bar);
        g.b.k.a actionbar = this.E();

        if (actionbar != null) {
            actionbar.p(this.getString(R.string.sp_t_config_icon));
        }

        actionbar = this.E();
        if (actionbar != null) {
            actionbar.m(true);
        }

        actionbar = this.E();
        if (actionbar != null) {
            actionbar.n(true);
        }

        RecyclerView recycler_view = (RecyclerView) this.findCachedView(ViewIds.recViewSelect);
        recycler_view.setAdapter(this.presenter.getSelectAdapter());
        recycler_view = (RecyclerView) this.findCachedView(ViewIds.recViewSelect);
        recycler_view.setLayoutManager(new LinearLayoutManager(1, false));
        recycler_view = (RecyclerView) this.findCachedView(ViewIds.recViewOrder);
        recycler_view.setAdapter(this.presenter.getOrderAdapter());
        recycler_view = (RecyclerView) this.findCachedView(ViewIds.recViewOrder);
        LinearLayoutManager layout_manager = new LinearLayoutManager(1, false);
        layout_manager.D1(0);
        recycler_view.setLayoutManager(layout_manager);
        this.presenter.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is destroyed after the superclass teardown.
        this.presenter.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home
        if (item.getItemId() == 0x0102002c) {
            this.presenter.onLeave();
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void dismissDialog() {
        AlertDialog dialog = this.loadDialog;
        dialog.show();
    }

    @Override
    public void reloadData() {
        AlertDialog dialog = this.loadDialog;
        dialog.dismiss();
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            // txtNoApp2 follows the flag: VISIBLE while loading, INVISIBLE otherwise.
            TextView text_view = (TextView) this.findCachedView(ViewIds.txtNoApp2);
            text_view.setVisibility(0);
        } else {
            TextView text_view = (TextView) this.findCachedView(ViewIds.txtNoApp2);
            text_view.setVisibility(4);
        }
    }

    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return view;
    }
}
