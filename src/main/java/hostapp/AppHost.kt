package hostapp

import android.content.Context
import android.content.SharedPreferences

/** The running app's context and its stored settings. */
object AppHost {
    private var context: Context? = null

    fun getContext(): Context = context ?: throw IllegalStateException("app context not set")

    fun getContextOrNull(): Context? = context

    fun setContext(value: Context) {
        context = value.applicationContext ?: value
    }

    fun getOptions(): SharedPreferences = getContext().getSharedPreferences("options", Context.MODE_PRIVATE)
}
