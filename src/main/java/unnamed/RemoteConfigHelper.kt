package unnamed

import com.alrilio.downloader.videodownloader.video.R
import com.alrilio.downloader.videodownloader.video.VideoApplication
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class RemoteConfigHelper private constructor() {

    companion object {
        val instance: RemoteConfigHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RemoteConfigHelper() }
    }

    private val remoteConfig: FirebaseRemoteConfig

    init {
        remoteConfig = FirebaseRemoteConfig.getInstance()
    }

    private fun setDefaults(resourceId: Int) {
        remoteConfig.setDefaults(resourceId)
    }

    /**
     * Read from remoteConfig on every access rather than kept here.
     */
    val adConfig: String
        get() = remoteConfig.getString("ad_config")

    val admobAppId: String
        get() = remoteConfig.getString("admob_app_id")

    val isAdEnabled: Boolean
        get() = remoteConfig.getBoolean("show_ad")

    /**
     * Returns at once and runs the work on a new thread. After a successful fetch, the ad_config
     * string is passed to AdConfigManager.updateConfig, and then callback runs.
     */
    fun fetchInBackground(delay: Long, callback: () -> Unit) {
        val thread = Thread {
            setDefaults(R.xml.remote_config_defaults)
            fetchAfterDelay( {
                // Update the ad configuration after fetching data
                AdConfigManager.updateConfig(VideoApplication.appContext, adConfig)
                callback()
            } , delay)
        }
        thread.start()
    }


    /**
     * A positive delay goes to fetch(delay); zero or negative takes fetch(). On either path,
     * onFetched runs only when the task succeeded, and only after remoteConfig.activateFetched().
     */
    private fun fetchAfterDelay(onFetched: () -> Unit, delay: Long) {
        if (delay > 0) {
            remoteConfig.fetch(delay).addOnCompleteListener(object : OnCompleteListener<Void> {
                override fun onComplete(task: Task<Void>) {
                    if (task.isSuccessful) {
                        remoteConfig.activateFetched()
                        onFetched()
                    }
                }
            })
        } else {
            remoteConfig.fetch().addOnCompleteListener(object : OnCompleteListener<Void> {
                override fun onComplete(task: Task<Void>) {
                    if (task.isSuccessful) {
                        remoteConfig.activateFetched()
                        onFetched()
                    }
                }
            })
        }
    }
}
