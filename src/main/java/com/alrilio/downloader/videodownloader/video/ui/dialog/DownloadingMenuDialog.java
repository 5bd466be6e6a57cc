/*
 * Top-right popup menu with pause all, start all and cancel options, each forwarded to an
 * OnMenuListener. Unlike DownloadedMenuDialog, it sits at a fixed offset. It also closes itself
 * after forwarding a tap, but only when a listener is set.
 */
package com.alrilio.downloader.videodownloader.video.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alrilio.downloader.videodownloader.video.R;
import com.alrilio.downloader.videodownloader.video.base.BaseDialogV4;

import unnamed.DensityUtils;

public class DownloadingMenuDialog extends BaseDialogV4 implements View.OnClickListener {
    OnMenuListener listener;
    private TextView pauseAllOption;
    private TextView startAllOption;
    private TextView cancelOption;

    @Override
    public int getThemeResId() {
        return R.style.vd_dialog;
    }

    @Override
    public void initViews(View view) {
        pauseAllOption = (TextView) view.findViewById(R.id.pauseAll);
        pauseAllOption.setOnClickListener(this);

        startAllOption = (TextView) view.findViewById(R.id.startAll);
        startAllOption.setOnClickListener(this);

        cancelOption = (TextView) view.findViewById(R.id.cancel);
        cancelOption.setOnClickListener(this);
    }

    @Override
    public void setupDialog(Dialog dialog) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false either way leaves key handling, Back included, to the dialog's
                // default.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return false;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void initListeners() {
        if (getDialog() == null) return;
        // Anchored top right; with RIGHT gravity, x is an inset from the right edge.
        getDialog().getWindow().setGravity(Gravity.RIGHT | Gravity.TOP);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // 174 by 164 dp, converted to pixels so the menu keeps the same physical size on any
        // screen density.
        params.width = DensityUtils.dp2px(174);
        params.height = DensityUtils.dp2px(164);
        params.x = DensityUtils.dp2px(6);
        // Fixed 46 dp below the top edge, unlike the caller-supplied offset of the
        // downloaded-items menu.
        params.y = DensityUtils.dp2px(46);
        // No dimming, so the list behind stays fully visible.
        params.dimAmount = 0;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_downloading_menu;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // The menu closes only when a listener is set; with none, a tap does nothing and the menu
        // stays open.
        switch (v.getId()) {
            case R.id.pauseAll:
                if (listener != null) {
                    // The listener runs before dismiss, so it acts while the menu is still
                    // attached.
                    listener.onPauseAll();
                    dismiss();
                }
                break;
            case R.id.startAll:
                if (listener != null) {
                    listener.onStartAll();
                    dismiss();
                }
                break;
            case R.id.cancel:
                if (listener != null) {
                    listener.onCancel();
                    dismiss();
                }
                break;
        }
    }

    /**
     * None of the callbacks receives an argument, so they carry no item or state from the menu.
     */
    public interface OnMenuListener {
        void onPauseAll();

        void onStartAll();

        void onCancel();
    }

    public void setListener(OnMenuListener listener) {
        this.listener = listener;
    }
}
