/*
 * A Quick Settings tile. Each time the panel starts listening, the tile shows as active or
 * inactive according to UtilsManager.isServiceEnabled. A tap calls Utils.lock.
 */
package com.jalleTra.lockscreen.core.tile

import android.os.Build
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import androidx.annotation.RequiresApi
import com.jalleTra.lockscreen.utils.Utils
import com.jalleTra.lockscreen.utils.UtilsManager

@RequiresApi(api = Build.VERSION_CODES.N)
class LockScreenTileService : TileService() {

    override fun onStartListening() {
        super.onStartListening()
        val tile: Tile = this.qsTile
        if (UtilsManager.isServiceEnabled(this@LockScreenTileService)) {
            tile.state = Tile.STATE_ACTIVE
        } else {
            tile.state = Tile.STATE_INACTIVE
        }
        // Changes to the state of qsTile stay invisible until updateTile pushes them to the
        // system.
        tile.updateTile()
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun onClick() {
        super.onClick()
        Utils.lock(this)
    }
}
