/*
 * Pops up a small, undimmed menu at the top right of the window. It offers rename, copy path and
 * delete for a downloaded item and forwards each tap to an OnMenuListener. Its vertical position
 * comes from setY, so the caller can place it beside whatever opened it. A tap never dismisses the
 * menu here; closing it is left to the listener or to the user.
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

public class DownloadedMenuDialog extends BaseDialogV4 implements View.OnClickListener {
    OnMenuListener listener;
    private TextView renameOption;
    private TextView copyPathOption;
    private TextView deleteOption;

    /**
     * Vertical offset in pixels from the top edge. It is read only in initListeners, so setY has
     * to be called before that runs.
     */
    private int y;

    @Override
    public int getThemeResId() {
        return R.style.vd_dialog;
    }

    @Override
    public void initViews(View view) {
        renameOption = (TextView) view.findViewById(R.id.rename);
        deleteOption = (TextView) view.findViewById(R.id.delete);
        copyPathOption = (TextView) view.findViewById(R.id.copy);

        copyPathOption.setOnClickListener(this);
        renameOption.setOnClickListener(this);
        deleteOption.setOnClickListener(this);
    }

    @Override
    public void setupDialog(Dialog dialog) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // False on both branches, so Back is not consumed here.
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
        // With RIGHT gravity, x is measured in from the right edge, so the menu sits 6 dp from
        // that edge; y comes from the caller in pixels.
        getDialog().getWindow().setGravity(Gravity.RIGHT | Gravity.TOP);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = DensityUtils.dp2px(164);
        params.height = DensityUtils.dp2px(164);
        params.x = DensityUtils.dp2px(6);
        params.y = y;
        // Zero dim keeps the content behind the menu fully visible.
        params.dimAmount = 0;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_downloaded_menu;
    }

    @Override
    public void initData() {

    }

    public void setY(int y) {
        this.y = y;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap has no effect at all.
        switch (v.getId()) {
            case R.id.rename:
                if (listener != null) {
                    listener.onRename();
                }
                break;
            case R.id.copy:
                if (listener != null) {
                    listener.onCopyPath();
                }
                break;
            case R.id.delete:
                if (listener != null) {
                    listener.onDelete();
                }
                break;
        }
    }

    /**
     * The callbacks carry no arguments, so the listener has to know which item the menu was opened
     * for.
     */
    public interface OnMenuListener {
        void onRename();

        void onCopyPath();

        void onDelete();
    }

    public void setListener(OnMenuListener listener) {
        this.listener = listener;
    }
}
