package com.alrilio.downloader.videodownloader.video.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.alrilio.downloader.videodownloader.video.ui.dialog.ActingDialog
import unnamed.ScreenAdapter

abstract class BaseActivity : AppCompatActivity() {
    private var loadingDialog: ActingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Screen scaling is applied before the layout is inflated: base width 360 in portrait, 640
        // in landscape.
        if (ScreenAdapter.isPortrait()) {
            ScreenAdapter.adaptWidth(this, 360)
        } else {
            ScreenAdapter.adaptWidth(this, 640)
        }

        // initParams runs before the layout exists and initViews after it, so views can only be
        // looked up in initViews.
        initParams()
        setContentView(getLayoutId())
        initViews()
    }

    abstract fun initParams()

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    fun showActingDialog() {
        if (loadingDialog == null) {
            loadingDialog = ActingDialog()
        }
        loadingDialog!!.setOnBackListener { }
        // One shared dialog is shown only if it is not already added, visible or being removed. It
        // is added at once, so repeated calls never add it twice.
        if (!loadingDialog!!.isAdded && !loadingDialog!!.isVisible && !loadingDialog!!.isRemoving) {
            loadingDialog!!.showNow(supportFragmentManager, "ActingDialog")
        }
    }

    fun dismissActingDialog() {
        // Does nothing if the dialog was never shown.
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
    }

}
