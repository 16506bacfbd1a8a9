/*
 * Builds a fresh Dialog on every showChooser, binds its three rows to positions 0, 1 and 2, and
 * passes clicks to the listener. While a listener is set, a click does not close the dialog, so
 * the listener decides when to call closeChooser. The instance keeps only the latest dialog.
 */
package com.zenvevan.wb.ictrlk1.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zenvevan.wb.ictrlk1.R;

/**
 * Small bottom dialog that asks where a picture comes from: 拍照 (position 0), 从相册选择
 * (position 1) or 取消 (position 2). Clicks go to the listener set at click time, so it may be set
 * after showChooser.
 */
public class PhotoChooserDialog {
    /**
     * Fallback host when showChooser gets null.
     */
    private final Activity activity;
    /**
     * Latest dialog only; closeChooser acts on this one.
     */
    private Dialog dialog;
    private PhotoChooserListener listener;

    public PhotoChooserDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Creates and shows the dialog on the given activity (the constructor's activity when null).
     * An already shown chooser is closed first.
     */
    public void showChooser(Activity owner) {
        // Closing first keeps at most one chooser on screen across repeated calls.
        closeChooser();
        Activity host = owner != null ? owner : activity;
        dialog = new Dialog(host);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_photo_chooser);
        // A tap outside dismisses without calling the listener, so callers hear nothing in that
        // case.
        dialog.setCanceledOnTouchOutside(true);
        bindItem(R.id.photo_chooser_capture, 0);
        bindItem(R.id.photo_chooser_album, 1);
        bindItem(R.id.photo_chooser_cancel, 2);
        Window window = dialog.getWindow();
        // getWindow can return null; the layout changes are then skipped and the dialog keeps its
        // default placement.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full width and content height, pinned to the bottom edge.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    /**
     * Dismisses the dialog if it is showing.
     */
    public void closeChooser() {
        // The checks let callers invoke it at any time, even before the first showChooser.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setOnItemClickListener(PhotoChooserListener listener) {
        this.listener = listener;
    }

    /**
     * Reports a click on the view with the given id as the given position. Without a listener,
     * any item just closes the chooser.
     */
    private void bindItem(int viewId, final int position) {
        // Looked up after setContentView, so the three ids must exist in dialog_photo_chooser.
        View item = dialog.findViewById(viewId);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set the dialog stays open here, even for position 2, until the
                // listener calls closeChooser.
                if (listener != null) {
                    listener.onItemClick(v, position);
                } else {
                    closeChooser();
                }
            }
        });
    }

    /**
     * Receives the chosen position: 0 camera, 1 album, 2 cancel.
     */
    public interface PhotoChooserListener {
        void onItemClick(View view, int position);
    }
}
