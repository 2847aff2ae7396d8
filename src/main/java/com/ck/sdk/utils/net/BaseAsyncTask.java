/*
 * Base task that can cover its run with a progress dialog: onPreExecute shows a CustomDialog when
 * showDialog is set, cancelling that dialog cancels the task, and onPostExecute dismisses it.
 * doInBackground returns null here, so subclasses override it to do the real work.
 */
package com.ck.sdk.utils.net;

import android.content.Context;
import android.content.DialogInterface;

import com.ck.sdk.utils.UniR;
import com.ck.sdk.widget.CustomDialog;

public class BaseAsyncTask<Params, Progress, Result> extends MainTaskThreadAsyncTask<Params, Progress, Result> {

    private static final String TAG = BaseAsyncTask.class.getSimpleName();
    /**
     * Read only in onPreExecute, so setCancelAble takes effect only if it is called before the
     * task starts.
     */
    private boolean mCancelAble = false;
    protected Context mContext;
    protected CustomDialog mProgressDialog;
    private boolean showDialog = false;

    public BaseAsyncTask(Context context) {
        this.mContext = context;
    }

    public BaseAsyncTask(Context context, boolean showDialog, boolean cancelAble) {
        this.mContext = context;
        this.showDialog = showDialog;
        this.mCancelAble = cancelAble;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showDialog) {
            mProgressDialog = new CustomDialog(mContext, UniR.getStyleId("CustomDialog"));
            mProgressDialog.show();
            // When cancellation is allowed, the user can cancel the dialog, and the listener below
            // then cancels the task as well.
            mProgressDialog.setCancelable(mCancelAble);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // mProgressDialog stays null when showDialog was false, so this guard covers tasks that
        // never showed a dialog.
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    @Override
    protected Result doInBackground(Params... params) {
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    public void setCancelAble(boolean cancelAble) {
        this.mCancelAble = cancelAble;
    }
}
