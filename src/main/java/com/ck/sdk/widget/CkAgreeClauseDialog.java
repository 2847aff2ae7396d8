/*
 * Shows a consent dialog with one or two clause texts read from raw resources and a single agree
 * button. onCreate loads the layout, sizes the window and binds the views. Pressing agree ticks
 * both checkboxes, hands the dialog to the OnAgreeClickListener and then cancels it. Each show
 * also passes the value 1120 to SubmitExtraDataUtil.submitOrSaveData.
 */
package com.ck.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.UniR;
import com.ck.sdk.utils.files.SDCardFileUtil;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;

/**
 * <p>Title: 协议条款弹窗</p>
 */
public class CkAgreeClauseDialog extends Dialog {
    private TextView tvCkAgreeOne;
    private CheckBox cbCKAgreeOne;
    private TextView tvCkAgreeTwo;
    private CheckBox cbCKAgreeTwo;
    private Button btnCkAgree;
    /**
     * Kept for the raw-resource reads in initView.
     */
    private Context context;
    private OnAgreeClickListener onAgreeClickListener;

    public interface OnAgreeClickListener {
        void onAgree(Dialog dialog);
    }
    public CkAgreeClauseDialog(Context ctx) {
        // Uses the dialog theme that UniR looks up by name.
        super(ctx, UniR.getStyleId("Theme_Dialog_Custom"));
        this.context = ctx;
    }
    @Override
    public void show() {
        // The submission follows super.show, so it happens on every show, not only the first.
        super.show();
        SubmitExtraDataUtil.submitOrSaveData(1120);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layoutId = UniR.getLayoutId("ck_agree_clause_dialog");
        // A zero id means the layout name did not resolve; the method then returns without a
        // content view or initView, so the view fields stay null.
        if(layoutId == 0){
            Log.e("test", "ck_agree_clause_dialog资源为空,请检查资源");
            return;
        }
        setContentView(layoutId);
        // Taps outside the window do not close the dialog.
        setCanceledOnTouchOutside(false);
        initView();
    }
    private void initView() {
        /**
         * 获取对话框当前的参数值
         */
        Window dialogWindow = this.getWindow();
        // 获取屏幕的宽高
        WindowManager m = dialogWindow.getWindowManager();
        Display d = m.getDefaultDisplay();

        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Width and height are 80% of the display, truncated; on a 1080 by 1920 display, the
        // window becomes 864 by 1536.
        p.height = (int) (d.getHeight() * 0.8); // 高度设置为屏幕的0.8
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(p);


        LinearLayout ll_ck_caluse2 = (LinearLayout) this.findViewById(UniR.getViewID("ll_ck_caluse2"));
        tvCkAgreeOne = (TextView) this.findViewById(UniR.getViewID("tvCkAgreeOne"));
        tvCkAgreeTwo = (TextView) this.findViewById(UniR.getViewID("tvCkAgreeTwo"));
        String ck_terms1_content = SDCardFileUtil.getFromRaw(context, "terms1_content");
        String ck_terms2_content = SDCardFileUtil.getFromRaw(context, "terms2_content");
        tvCkAgreeOne.setText(ck_terms1_content);
        // TextUtils.isEmpty treats null and "" alike, so a missing or empty second text hides the
        // whole second clause row.
        if(TextUtils.isEmpty(ck_terms2_content)){
            ll_ck_caluse2.setVisibility(View.GONE);
        } else {
            tvCkAgreeTwo.setText(ck_terms2_content);
            ll_ck_caluse2.setVisibility(View.VISIBLE);
        }

        cbCKAgreeOne = (CheckBox) this.findViewById(UniR.getViewID("cbCKAgreeOne"));
        cbCKAgreeTwo = (CheckBox) this.findViewById(UniR.getViewID("cbCKAgreeTwo"));
        btnCkAgree = (Button) this.findViewById(UniR.getViewID("btnCkAgree"));
        btnCkAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.iT("CkAgreeClauseDialog","onClick");
                cliackAgree();
            }
        });
    }

    /**
     * The checkboxes are ticked by code rather than checked as input, so the listener fires on
     * every click, and cancel() runs only after the listener returns.
     */
    private void cliackAgree() {
        cbCKAgreeOne.setChecked(true);
        cbCKAgreeTwo.setChecked(true);
        if(this.onAgreeClickListener != null){
            onAgreeClickListener.onAgree(this);
        }
        cancel();
    }
    /**
     * 设置协议1
     *
     * @param msg
     */
    public void setAgreeOne(String msg) {
        // Overrides the first text loaded in initView. The views are bound in onCreate, which runs
        // on the first show, so call this after show().
        tvCkAgreeOne.setText(msg);
    }

    /**
     * 设置协议2
     *
     * @param msg
     */
    public void setAgreeTwo(String msg) {
        // Only the text changes: if the second raw text was empty, the row stays hidden and this
        // text is not seen.
        tvCkAgreeTwo.setText(msg);
    }

    /**
     * 设置同意回调
     *
     * @param onAgreeClickListener
     */
    public void setOnAgreeClickListener(OnAgreeClickListener onAgreeClickListener) {
        this.onAgreeClickListener = onAgreeClickListener;
    }
}
