/*
 * Lets the user type a new name for a download, prefilled with the old one. The pair is reported
 * to an OnRenameListener when confirmed from either the button or the keyboard. Both paths run the
 * same checks: an empty field is ignored, a missing old name shows a failure toast, and otherwise
 * the listener is called and the dialog closes. Cancel closes it with no callback.
 */
package com.alrilio.downloader.videodownloader.video.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.alrilio.downloader.videodownloader.video.R;
import com.alrilio.downloader.videodownloader.video.base.BaseDialogV4;
import com.alrilio.downloader.videodownloader.video.widget.EnterEditText;

import unnamed.ScreenUtils;
import unnamed.ToastUtils;

public class RenameVideoDialog extends BaseDialogV4 implements View.OnClickListener {
    private EnterEditText nameEdit;
    private TextView cancelButton;
    private TextView confirmButton;

    /**
     * Read in initViews to prefill the field and in both confirm paths, so setOldName has to come
     * before the view is built.
     */
    private String oldName;
    private String title;
    private String path;

    OnRenameListener listener;

    @Override
    public int getThemeResId() {
        return R.style.vd_dialog;
    }

    @Override
    public void initViews(View view) {
        nameEdit = (EnterEditText) view.findViewById(R.id.nameEdit);
        cancelButton = (TextView) view.findViewById(R.id.cancelButton);
        confirmButton = (TextView) view.findViewById(R.id.confirmButton);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        nameEdit.setText(oldName);
        // Selecting everything on focus lets the user replace the old name by simply typing.
        nameEdit.setSelectAllOnFocus(true);
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send, Done, or a hardware Enter key-down each count as a confirm; an Enter
                // key-up and any other action fall through.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                                && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // An empty field consumes the action with no toast and leaves the dialog open.
                    if (TextUtils.isEmpty(nameEdit.getText())) {
                        return true;
                    }
                    // The field is already known to be non-empty here, so only an empty oldName
                    // leads to the toast. For example, oldName "a.mp4" and typed "b.mp4" call
                    // onRename("a.mp4", "b.mp4"), and a name equal to the old one is passed on as
                    // is.
                    if (!TextUtils.isEmpty(nameEdit.getText().toString()) && !TextUtils.isEmpty(oldName)) {
                        if (listener != null) {
                            listener.onRename(oldName, nameEdit.getText().toString());
                        }
                        dismiss();
                    } else {
                        ToastUtils.show(getActivity().getString(R.string.rename_failed));
                    }
                }
                // Every editor action is consumed, matched or not, so default handling such as
                // closing the keyboard on Done does not run.
                return true;
            }
        });

    }

    @Override
    public void setupDialog(Dialog dialog) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Both branches return false, so Back is left to the dialog's default handling.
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
        // 55% of the dialog width; a 1080 px screen gives an 842 by 463 px dialog dimmed to 40%.
        params.height = (int) (params.width * 0.55f);
        params.dimAmount = 0.4f;
        getDialog().getWindow().setAttributes(params);

    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_rename_video;
    }

    @Override
    public void initData() {

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOldName(String oldName) {
        this.oldName = oldName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelButton:
                dismiss();
                break;
            case R.id.confirmButton:
                // Same checks as the keyboard path, so the button and the Enter key behave alike.
                if (TextUtils.isEmpty(nameEdit.getText())) {
                    return;
                }
                if (!TextUtils.isEmpty(nameEdit.getText().toString()) && !TextUtils.isEmpty(oldName)) {
                    if (listener != null) {
                        listener.onRename(oldName, nameEdit.getText().toString());
                    }
                    dismiss();
                } else {
                    ToastUtils.show(getActivity().getString(R.string.rename_failed));
                }
                break;
        }
    }

    public void setListener(OnRenameListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the old name and the new text exactly as typed, with no trimming or extension
     * handling in this dialog.
     */
    public interface OnRenameListener {
        void onRename(String oldName, String newName);
    }
}
