/*
 * Shows a permission prompt that the back key and outside taps cannot close. It has a title, a
 * content text and two buttons that report to an OnAgreeClickListener. The views are looked up
 * only in onCreate, which runs on show(). setPermissionTitle and setPermissionContent therefore
 * take effect only after that; earlier calls are ignored.
 */
package com.ck.sdk.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.UniR;

/**
 * 用户点击agree或cancel会取消弹窗
 * 点击agree会执行OnAgreeClickListener的onAgree.
 * 点击cancel会执行OnAgreeClickListener的onCancel.
 */

public class PermissionDialog extends AlertDialog {

    private Context mContext;
    private TextView tvPermissionTitle;
    private TextView tvPermissionContent;
    private OnAgreeClickListener onAgreeClickListener;

    public PermissionDialog(Context context) {
        super(context, UniR.getStyleId("Theme_Dialog_Custom"));
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = UniR.getLayoutId("ck_permission_dialog");
        // Returning here skips initView, so the buttons get no handlers and the text setters stay
        // no-ops.
        if (layoutId == 0) {
            Log.e("test", "ck_permission_dialog为空，请检查资源");
            return;
        }
        setContentView(layoutId);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        LogUtil.iT("PermissionDialog", "onCreate:");
        initView();
    }

    private void initView() {
        // Both buttons are used without null checks, so the layout must define btnCkOk and
        // btnCkCancel.
        Button btnCkOk = findViewById(UniR.getViewID("btnCkOk"));
        Button btnCkCancel = findViewById(UniR.getViewID("btnCkCancel"));
        tvPermissionTitle = findViewById(UniR.getViewID("tv_permission_title"));
        tvPermissionContent = findViewById(UniR.getViewID("tv_permission_content"));

        btnCkOk.setClickable(true);
        btnCkOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the callback runs, so the listener sees it
                // already closed and may show it again.
                cancel();
                LogUtil.iT("PermissionDialog", "agree onClick:" + v);
                if (onAgreeClickListener != null) {
                    onAgreeClickListener.onAgree(PermissionDialog.this);
                }
            }
        });

        btnCkCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                LogUtil.iT("PermissionDialog", "cancel onClick:" + v);
                if (onAgreeClickListener != null) {
                    onAgreeClickListener.onCancel(PermissionDialog.this);
                }
            }
        });
    }

    public void setPermissionTitle(String title){
        // Null until initView has run, so set the text after show().
        if(tvPermissionTitle != null){
            tvPermissionTitle.setText(title);
        }
    }

    public void setPermissionContent(String content){
        if(tvPermissionContent != null){
            tvPermissionContent.setText(content);
        }
    }

    public interface OnAgreeClickListener {
        void onAgree(Dialog dialog);
        void onCancel(Dialog dialog);
    }

    /**
     * The listener is read at click time, so it can be set before or after show(). With null, the
     * buttons only close the dialog.
     */
    public void setOnAgreeClickListener(OnAgreeClickListener listener){
        this.onAgreeClickListener = listener;
    }

}
