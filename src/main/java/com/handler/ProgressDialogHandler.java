/*
 * A Handler that shows or hides one progress dialog. Because it is bound to the main looper,
 * background code can send it messages. The dialog is created on the first show and reused after
 * that. Any other message code is ignored.
 */
package com.handler;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// message 0 shows the progress dialog, 1 dismisses it
public class ProgressDialogHandler extends Handler {
    private Context mContext;
    private ProgressDialog mDialog;

    public ProgressDialogHandler(Context context) {
        // The main looper is used regardless of the thread that builds this handler.
        super(Looper.getMainLooper());
        mContext = context;
    }

    @Override
    public void handleMessage(Message msg) {
        // A dismiss request is acted on only if the dialog exists and is currently showing.
        if (msg.what == 0) {
            if (mDialog == null) {
                mDialog = new ProgressDialog(mContext);
                mDialog.setMessage("Loading...");
            }
            mDialog.show();
        } else if (msg.what == 1 && mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
