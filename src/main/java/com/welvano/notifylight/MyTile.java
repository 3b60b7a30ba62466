package com.welvano.notifylight;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

/**
 * Quick settings tile that is always shown as active. Tapping it only sets the active state again.
 */
@TargetApi(Build.VERSION_CODES.N)
 public class MyTile extends TileService {

    //called when the user taps the tile
    @Override
      public void onClick() {
         super.onClick();
        // Mark the tile active.
        getQsTile().setState(Tile.STATE_ACTIVE);
        // Update tile content.
        getQsTile().updateTile();
      }
   @Override
    public void onStartListening() {
        super.onStartListening();
        getQsTile().setState(Tile.STATE_ACTIVE);
        getQsTile().updateTile();
    }
 }
