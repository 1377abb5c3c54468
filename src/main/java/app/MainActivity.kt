/*
 * Starts the app and shows its first screen. The application object gives AppHost its context
 * before any activity runs. The launcher activity then touches the options database, loads and
 * starts the shared location manager once, and adds the main fragment only on a fresh launch.
 */
package app

import android.app.Activity
import android.app.Application
import android.content.res.Configuration
import android.os.Bundle
import app.screens.MainFragment
import hostapp.AppHost
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.database.MpOptionsDatabaseAccess
import yo.lib.mp.model.location.LocationManagerLoadTask
import yo.tv.TvFragment

class MainApp : Application() {
    override fun onCreate() {
        super.onCreate()
        AppHost.setContext(this)
    }
}

/** The launcher: opens the database, starts the location manager and shows the main screen (the TV one on a television). */
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The value is unused; it is read only so that getting the property runs before the
        // location manager loads.
        MpOptionsDatabaseAccess.db
        val manager = YoModel.locationManager
        // A started manager is left alone, so recreating the activity neither loads nor starts it
        // twice.
        if (!manager.isStarted) {
            val task = LocationManagerLoadTask(manager)
            manager.setLoadTask(task)
            task.start()
            manager.start()
        }
        // After a configuration change Android restores the fragment itself, so adding another
        // would stack a second screen.
        if (savedInstanceState == null) {
            // Masks uiMode to its type bits before comparing them with the television type.
            val tv = resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION
            fragmentManager.beginTransaction().add(android.R.id.content, if (tv) TvFragment() else MainFragment()).commit()
        }
    }
}
