/*
 * Permission screen acting as the ScreenView for a PermissionChecker presenter. onCreate binds the
 * presenter's permission adapter to a vertical list. onResume calls refresh, so this also runs
 * right after onCreate and again each time the screen returns. The presenter drives the single
 * buttonGo through the text, color and action setters. It closes the screen through enterApp,
 * which simply finishes, or through forceEnterApp, which shows a toast first.
 */
package com.c4x.quickreplyplus.activity.permission;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.permission.PermissionChecker;
import app.core.permission.ScreenHost;
import app.core.permission.ScreenView;

import com.c4x.quickreplyplus.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.HashMap;

public final class PermissionActivity extends AppCompatActivity implements ScreenView {
    public ScreenHost presenter;

    @Override
    public void setButtonAction(Function0<Unit> task) {
        // Each call sets a new listener, so a click runs only the most recent task.
        this.findCachedView(R.id.buttonGo).setOnClickListener(new ButtonClickListener(task));
    }

    @Override
    public void setButtonTextColor(int color) {
        ((Button) this.findCachedView(R.id.buttonGo)).setTextColor(color);
    }

    @Override
    public void forceEnterApp() {
        Toast.makeText(this, R.string.text_ying_QAQ, Toast.LENGTH_SHORT).show();
        this.finish();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onResume() {
        // onResume always follows onCreate, so the presenter is already set when refresh runs.
        super.onResume();
        this.presenter.refresh();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_permission_activity);
        this.presenter = new PermissionChecker(this);
        RecyclerView listView = (RecyclerView) this.findCachedView(R.id.permissionListView);
        listView.setAdapter(this.presenter.getPermissionAdapter());
        listView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    @Override
    public void setButtonText(String msg) {
        ((Button) this.findCachedView(R.id.buttonGo)).setText(msg);
    }

    @Override
    public void enterApp() {
        this.finish();
    }

    /**
     * Created on the first findCachedView call and holds one view per id.
     */
    public HashMap viewCache;

    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }
}
