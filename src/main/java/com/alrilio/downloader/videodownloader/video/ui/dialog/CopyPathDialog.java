/*
 * Shows one downloaded file's thumbnail, name and storage path in a centered dialog, and copies
 * the path to the clipboard when the confirm button is tapped. Callers fill the fields through the
 * setters before the dialog builds its views. initViews reads the fields once, both to fill the
 * layout and to decide whether to load an image. After a copy it shows a toast and closes itself.
 */
package com.alrilio.downloader.videodownloader.video.ui.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrilio.downloader.videodownloader.video.R;
import com.alrilio.downloader.videodownloader.video.base.BaseDialogV4;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import unnamed.ScreenUtils;
import unnamed.ToastUtils;

public class CopyPathDialog extends BaseDialogV4 {
    private TextView copyButton;
    private ImageView thumbnail;
    private TextView nameText;
    private TextView pathText;
    private String imageUrl;
    private String name;
    private String path;

    @Override
    public int getThemeResId() {
        return R.style.vd_dialog;
    }

    @Override
    public void initViews(View view) {
        thumbnail = (ImageView) view.findViewById(R.id.fileThumbnail);
        nameText = (TextView) view.findViewById(R.id.fileName);
        pathText = (TextView) view.findViewById(R.id.filePath);
        copyButton = (TextView) view.findViewById(R.id.confirmButton);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null path makes the tap do nothing, so the dialog stays open and the
                // clipboard keeps its previous content.
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                // The label "Label" only describes the clip; the clip's text is the path itself.
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", path);
                ToastUtils.show(getActivity().getString(R.string.path_copied));
                cmb.setPrimaryClip(clip);
                dismiss();
            }
        });
        // With no image URL, Glide is never called and the ImageView keeps whatever the layout
        // gives it. A failed load falls back to the same icon used as the placeholder.
        if (imageUrl != null) {
            RequestOptions imageOptions = new RequestOptions();
            imageOptions.placeholder(R.drawable.vd_download_res_item_icon).error(R.drawable.vd_download_res_item_icon);
            Glide.with(getActivity()).load(imageUrl)
                    .apply(imageOptions).into(thumbnail);
        }
        // A null field leaves the layout's default text in place.
        if (name != null) {
            nameText.setText("" + name);
        }
        if (path != null) {
            pathText.setText(path);
        }
    }

    @Override
    public void setupDialog(Dialog dialog) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Both branches return false, so no key is consumed here, Back included, and the
                // dialog's default key handling applies.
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
        // Width is 78% of the screen width and height is 61% of that width, both truncated to int;
        // a 1080 px wide screen gives 842 by 513 px.
        params.width = (int) (ScreenUtils.getScreenWidth() * 0.78f);
        params.height = (int) (params.width * 0.61f);
        params.dimAmount = 0.4f;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_copy_path;
    }

    @Override
    public void initData() {

    }

    /**
     * The view is filled only in initViews, so a value set after that point is never displayed.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
