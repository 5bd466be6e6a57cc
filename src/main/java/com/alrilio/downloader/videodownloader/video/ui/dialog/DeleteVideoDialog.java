/*
 * Asks the user to confirm deleting a list of downloads. On confirm it hands that list to a
 * DeletingVideoDialog, which does the work and shows progress. This dialog stays open behind the
 * progress dialog. It closes itself only after the progress dialog reports that every item is
 * done, and it first notifies its own OnDeleteListener. Cancel just dismisses it.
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

import java.util.ArrayList;
import java.util.List;

import unnamed.DownloadModel;
import unnamed.ScreenUtils;

public class DeleteVideoDialog extends BaseDialogV4 implements View.OnClickListener {
    private TextView cancelButton;
    private TextView deleteButton;
    private TextView titleText;
    private String title;
    /**
     * Starts as an empty list, so a dialog shown without setDownloads passes an empty list on
     * rather than null.
     */
    private List<DownloadModel> downloads = new ArrayList<>();

    OnDeleteListener listener;

    @Override
    public int getThemeResId() {
        return R.style.vd_dialog;
    }

    @Override
    public void initViews(View view) {
        cancelButton = (TextView) view.findViewById(R.id.cancelButton);
        deleteButton = (TextView) view.findViewById(R.id.confirmButton);
        titleText = (TextView) view.findViewById(R.id.dialogTitle);
        // The title is read only here, so setTitle has to be called before the view is built.
        titleText.setText(title);

        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void setupDialog(Dialog dialog) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false in both cases leaves Back and every other key to the dialog's
                // default handling.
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
        getDialog().getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = (int) (ScreenUtils.getScreenWidth() * 0.78f);
        // 78% of the screen width by 55% of that width; a 1080 px screen gives 842 by 463 px.
        params.height = (int) (params.width * 0.55f);
        params.dimAmount = 0.4f;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_delete_video;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelButton:
                dismiss();
                break;
            case R.id.confirmButton:
                // The progress dialog is added through the activity's fragment manager, not as a
                // child of this dialog.
                DeletingVideoDialog deletingVideoDialog = new DeletingVideoDialog();
                deletingVideoDialog.setDownloads(downloads);
                deletingVideoDialog.show(getActivity().getSupportFragmentManager(), "deleting");
                // onDeleted is the only path by which confirming closes this dialog, and the outer
                // listener runs before that dismiss.
                deletingVideoDialog.setListener(new DeletingVideoDialog.OnDeletedListener() {
                    @Override
                    public void onDeleted() {
                        if (listener != null) {
                            listener.onDelete();
                        }
                        dismiss();
                    }
                });
                break;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The reference is stored, not copied, and is the same list the progress dialog later works
     * through.
     */
    public void setDownloads(ArrayList<DownloadModel> downloads) {
        this.downloads = downloads;
    }

    public void setListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    public interface OnDeleteListener {
        void onDelete();
    }
}
