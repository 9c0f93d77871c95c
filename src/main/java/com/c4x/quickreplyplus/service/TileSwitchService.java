/*
 * Backs a Quick Settings tile that mirrors and toggles the app's enable preference. When the tile
 * is shown, it reads the preference and sets the tile active or inactive. A tap flips the
 * preference, starts FloatService with the tile token extra, sets the matching tile state and
 * pushes it with updateTile.
 */
package com.c4x.quickreplyplus.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import androidx.preference.PreferenceManager;

import com.c4x.quickreplyplus.R;

/**
 * @Description: 磁贴开关
 */
public final class TileSwitchService extends TileService {

    @Override
    public void onClick() {
        super.onClick();
        // A missing preference falls back to the boolean resource default, the same default
        // onStartListening uses, so a tap acts on the state the tile displays.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                getString(R.string.sp_k_enable),
                getResources().getBoolean(R.bool.sp_v_d_enable))) {
            // 激活则取消
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean(getString(R.string.sp_k_enable), false);
            editor.apply();
            Intent intent = new Intent(getApplicationContext(), FloatService.class);
            intent.putExtra(getString(R.string.token_tile), true);
            // Both branches send the same intent, which carries only the tile token and no on/off
            // value, so the new state exists only in the preference written just above.
            startService(intent);
            // 取消高亮
            Tile tile = getQsTile();
            tile.setState(Tile.STATE_INACTIVE);
        } else {
            // 未激活则激活
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean(getString(R.string.sp_k_enable), true);
            editor.apply();
            Intent intent = new Intent(getApplicationContext(), FloatService.class);
            intent.putExtra(getString(R.string.token_tile), true);
            startService(intent);
            // 高亮磁贴
            Tile tile = getQsTile();
            tile.setState(Tile.STATE_ACTIVE);
        }
        // Tile state changes are not shown until updateTile is called.
        getQsTile().updateTile();
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        // 设置初始状态
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                getString(R.string.sp_k_enable),
                getResources().getBoolean(R.bool.sp_v_d_enable))) {
            Tile tile = getQsTile();
            tile.setState(Tile.STATE_ACTIVE);
        } else {
            Tile tile = getQsTile();
            tile.setState(Tile.STATE_INACTIVE);
        }
        getQsTile().updateTile();
    }

}
