package com.alrilio.downloader.videodownloader.video.base

import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import unnamed.ScreenAdapter

/**
 * @Description 提供一个统一的BaseFragment
 */
abstract class BaseFragment : Fragment() {

    /**
     * Set in onCreateView. Reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var parentView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Same scaling as BaseDialogV4: by width 360 in portrait, by height 640 in landscape, before
        // the layout is inflated. The activity must be attached or this throws.
        if (ScreenAdapter.isPortrait()) {
            ScreenAdapter.adaptWidth(activity!!, 360)
        } else {
            ScreenAdapter.adaptHeight(activity!!, 640)
        }
        parentView = inflater.inflate(getLayoutId(), container, false)
        return parentView
    }


    /**
     * Set layout for current fragment.
     *
     * @return layout resource id
     */
    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * Called immediately after onCreateView has returned,
     * but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once they know their view hierarchy has been completely created.
     *
     * @param view               The View returned by [.onCreateView].
     * @param savedInstanceState Mostly passed when fragment re-constructed
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order is views, then data, then listeners, so initData can use views from initViews
        // and listeners are set once the data is in place.
        initViews()
        initData()
        initListeners()
    }

    /**
     * Set your own logic method in this method
     */
    abstract fun initViews()

    /**
     * Called to initialize all the strange and beautiful data.
     * for example: some data used by views
     * like [android.widget.ListAdapter] or [android.support.v7.widget.RecyclerView.Adapter]
     */
    abstract fun initData()

    /**
     * Set listeners to the views
     */
    abstract fun initListeners()

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
