/*
 * Shows a small, centered, square dialog built from the dialog_acting layout and the
 * vd_shortVideoDialog theme, with no dimming behind it. Its only behavior is set in setupDialog:
 * pressing Back runs the callback stored by setOnBackListener. setOnBackListener must be called
 * before Back can be pressed, because the callback is lateinit.
 */
package com.alrilio.downloader.videodownloader.video.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import com.alrilio.downloader.videodownloader.video.R
import com.alrilio.downloader.videodownloader.video.base.BaseDialogV4
import unnamed.ScreenUtils

class ActingDialog : BaseDialogV4() {
    private lateinit var callBack: () -> Unit

    fun setOnBackListener(callBack: () -> Unit) {
        this.callBack = callBack
    }

    override fun initViews(view: View) {
    }

    override fun initListeners() {
        val currentDialog = dialog
        if (currentDialog != null) {
            val window = currentDialog.window
            window?.setGravity(Gravity.CENTER)
            val attributes = currentDialog.window?.attributes
            // The width is 28% of the screen width, cut to a whole number. For example, a 1080 px
            // screen gives 1080 * 0.28 = 302.4, so the width is 302 px. The next lines copy this
            // value to the height to make a square.
            attributes?.width = (ScreenUtils.getScreenWidth() * 0.28f).toInt()
            if (attributes != null) {
                attributes.height = attributes.width
            }
            if (attributes != null) {
                // A dim amount of zero leaves the screen behind the dialog fully visible.
                attributes.dimAmount = 0f
            }
            // The changed attributes are assigned back to the window so that the new size and dim
            // take effect.
            currentDialog.window!!.attributes = attributes
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_acting
    }

    override fun initData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getThemeResId(): Int {
        return R.style.vd_shortVideoDialog
    }

    override fun setupDialog(dialog: Dialog) {
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event != null) {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            callBack?.invoke()
                            // The callback runs only on ACTION_DOWN, so one press calls it once.
                            // Returning false leaves the key unconsumed, so the dialog's normal
                            // Back handling still runs after the callback.
                            return false
                        }
                    }
                }
                return false
            }

        })
    }
}
