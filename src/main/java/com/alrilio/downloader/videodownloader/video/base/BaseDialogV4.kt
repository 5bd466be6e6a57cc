/*
 * Base for dialog fragments. It scales the screen for the current orientation, inflates the
 * subclass layout and builds a plain Dialog with the subclass theme. The framework drives the
 * order: onCreateDialog builds the dialog and hands it to setupDialog, onCreateView scales and
 * inflates, onViewCreated runs initData and then initViews, and onStart runs initListeners.
 */
package com.alrilio.downloader.videodownloader.video.base

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import unnamed.ScreenAdapter

/**
 * BaseDialog for dialog
 *
 */
abstract class BaseDialogV4 : DialogFragment() {


    override fun onStart() {
        super.onStart()
        // onStart runs every time the fragment starts again, so initListeners can run more than
        // once per instance and must tolerate repeat calls.
        initListeners()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Portrait scales by width 360, landscape by height 640, before the layout is inflated. The
        // host activity must be attached or this throws.
        if (ScreenAdapter.isPortrait()) {
            ScreenAdapter.adaptWidth(activity!!, 360)
        } else {
            ScreenAdapter.adaptHeight(activity!!, 640)
        }
        val root = inflater.inflate(getLayoutId(), container, false)
        return root
    }

    abstract fun getLayoutId(): Int

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Data is set up before views here, which is the reverse of BaseFragment.
        initData()
        initViews(view)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The host activity must be attached, since it is the dialog's context and the null check
        // throws otherwise.
        val dialogContext = activity!!

        val dialog = object : Dialog(dialogContext, getThemeResId()) {
            override fun onBackPressed() {
                super.onBackPressed()
            }
        }
        setupDialog(dialog)
        return dialog

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    protected abstract fun getThemeResId(): Int

    protected abstract fun setupDialog(dialog: Dialog)

    protected abstract fun initViews(view: View)

    protected abstract fun initData()

    protected abstract fun initListeners()

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
