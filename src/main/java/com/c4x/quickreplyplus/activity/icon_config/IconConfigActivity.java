/*
 * Shows two lists of apps and acts as the MainView side of a PackageConfigPresenter held as
 * MainContract. onCreate builds the presenter and the LabelHolder dialog and sets up the toolbar.
 * It then binds the presenter's app adapter to a vertical list and its order adapter to a
 * horizontal list, and finally calls loadApps. The presenter calls back through the MainView
 * methods to switch the two empty-state texts, show or dismiss the loading dialog, post messages
 * to it and attach an ItemTouchHelper to the order list. Leaving through back or the toolbar home
 * button saves the order first, and onDestroy releases the presenter.
 */
package com.c4x.quickreplyplus.activity.icon_config;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.ui.MainContract;
import app.config.ui.MainView;
import app.config.ui.PackageConfigPresenter;
import app.core.dialog.LabelHolder;
import app.core.dialog.LabelUpdater;

import com.c4x.quickreplyplus.R;

import java.util.HashMap;

public final class IconConfigActivity extends AppCompatActivity implements MainView {
    /**
     * Set in onCreate. The callbacks, back handling and onDestroy all use it without a null check,
     * so none of them may run before onCreate.
     */
    public MainContract presenter;
    /**
     * Also created in onCreate. showMessage, showLoadingDialog and dismissLoadingDialog use it
     * without a null check.
     */
    public LabelHolder loadDialog;
    public HashMap viewCache;

    @Override
    public void setNoAppSelectedVisible(boolean visible) {
        if (visible) {
            // txtNoApp1 is INVISIBLE rather than GONE when hidden, keeping its layout space
            // either way.
            this.findCachedView(R.id.txtNoApp1).setVisibility(View.VISIBLE);
        } else {
            this.findCachedView(R.id.txtNoApp1).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void attachItemTouchHelper(ItemTouchHelper helper) {
        // The helper is attached only to the order list (recViewOrder), not to the selection list.
        helper.attachToRecyclerView((RecyclerView) this.findCachedView(R.id.recViewOrder));
    }

    @Override
    public void showMessage(String msg) {
        // The text change is posted to the dialog's handler as a LabelUpdater, so the label
        // updates when that handler runs it, not during this call.
        LabelHolder dialog = this.loadDialog;
        dialog.handler.post(new LabelUpdater(dialog, msg));
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar home button both call saveOrder before finishing, so the order is
        // saved on either exit.
        this.presenter.saveOrder();
        this.finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_icon_config);
        // The presenter and dialog are created before any view callback can run. loadApps() comes
        // last, after both lists have their adapters and layout managers.
        this.presenter = new PackageConfigPresenter(this);
        this.loadDialog = new LabelHolder(this);

        this.setSupportActionBar((Toolbar) this.findCachedView(R.id.toolbar));
        ActionBar actionbar = this.getSupportActionBar();

        if (actionbar != null) {
            actionbar.setTitle(this.getString(R.string.sp_t_config_icon));
        }

        actionbar = this.getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        actionbar = this.getSupportActionBar();
        if (actionbar != null) {
            actionbar.setHomeButtonEnabled(true);
        }

        RecyclerView selectView = (RecyclerView) this.findCachedView(R.id.recViewSelect);
        selectView.setAdapter(this.presenter.getAppAdapter());
        selectView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        RecyclerView orderView = (RecyclerView) this.findCachedView(R.id.recViewOrder);
        orderView.setAdapter(this.presenter.getOrderAdapter());
        // This layout manager is built vertical and then switched to horizontal, so the order list
        // lays its items out in a row. The selection list stays vertical.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        orderView.setLayoutManager(layoutManager);
        this.presenter.loadApps();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released after the superclass teardown.
        this.presenter.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This mirrors onBackPressed: save the order, then finish. Other items only go to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            this.presenter.saveOrder();
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showLoadingDialog() {
        this.loadDialog.show();
    }

    @Override
    public void dismissLoadingDialog() {
        this.loadDialog.dismiss();
    }

    @Override
    public void setNoAppFoundVisible(boolean visible) {
        if (visible) {
            // txtNoApp2 follows the flag: VISIBLE or INVISIBLE.
            this.findCachedView(R.id.txtNoApp2).setVisibility(View.VISIBLE);
        } else {
            this.findCachedView(R.id.txtNoApp2).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The first lookup of an id calls findViewById, and later lookups reuse the stored view.
     */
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
