/*
 * Spinner-only dialog with a transparent style, centered horizontally, that can be shown after a
 * delay. showDelayed posts a show through a Handler, and dismiss sets a flag that turns a
 * still-pending show into a no-op.
 */
package com.zaldefen.livewall.client.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zaldefen.livewall.R;

public class TransparentProgressDialog extends Dialog {

    private boolean dismissed;
    /**
     * Built with the no-argument constructor, it posts to the looper of the thread that constructs
     * the dialog, so construction has to happen on a looper thread such as the UI thread.
     */
    private Handler handler = new Handler();

    public TransparentProgressDialog(Context context) {
        super(context, R.style.TransparentProgressDialog);
        WindowManager.LayoutParams wlmp = getWindow().getAttributes();
        wlmp.gravity = Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(wlmp);
        setTitle(null);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar, params);
        addContentView(layout, params);
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

    public void showDelayed(int millis) {
        handler.postDelayed(new Runnable() {
            public void run() {
                // Once dismiss has been called, this show and any later delayed show on the same
                // instance are skipped, because the flag is never cleared.
                if (!dismissed) {
                    show();
                }
            }
        }, millis);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        dismissed = true;
    }

}
