/*
 * Saves and returns one configuration string in a private SharedPreferences file. A process-wide
 * singleton holds it and builds it on the application context when one exists.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

class AdConfigStore(context: Context) {

    private var context: Context = context.applicationContext ?: context

    private val preferences: SharedPreferences = (this.context.applicationContext ?: this.context).getSharedPreferences("ad_config", Context.MODE_PRIVATE)

    fun getConfig(): String {
        return preferences.getString("ad_config", "")!!
    }

    fun saveConfig(config: String) {
        // apply changes the in-memory value at once and writes to disk in the background, so a
        // following getConfig already sees the new string.
        preferences.edit().putString("ad_config", config).apply()
    }



    companion object AdConfigStoreFactory {

        @Volatile private var instance: AdConfigStore? = null

        fun getInstance(context: Context): AdConfigStore {
            if (instance == null) {
                synchronized(AdConfigStore::class.java) {
                    if (instance == null) {
                        instance = AdConfigStore(context)
                    }
                }
            }
            return instance!!
        }
    }
}
