/*
 * Posts a fixed test notification for one kind, using that kind's own id and channel.
 */
package hostapp

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager

/** Posts the app's notifications of one kind, on that kind's channel. */
class NotificationController(private val id: Int, private val channel: String, private val title: String) {
    fun showTest() {
        val context = AppHost.getContext()
        val manager = context.getSystemService(NotificationManager::class.java)!!
        // Creating a channel that already exists only updates its name, so this can run on every
        // call.
        manager.createNotificationChannel(NotificationChannel(channel, title, NotificationManager.IMPORTANCE_DEFAULT))
        // Posting under the same id replaces this kind's previous notification.
        manager.notify(id, Notification.Builder(context, channel).setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title).setContentText("Test notification").build())
    }
}
