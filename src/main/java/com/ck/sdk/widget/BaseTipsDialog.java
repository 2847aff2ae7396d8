/*
 * A two-button tips dialog: it inflates the tips layout looked up by name and binds the title,
 * message, divider and confirm and cancel buttons. It reports which button was pressed to an
 * optional IDialogListener. The public setters change texts and visibility, and each skips its
 * view while that view is still unbound.
 */
package com.ck.sdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ck.sdk.interfaces.IDialogListener;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.UniR;

public class BaseTipsDialog extends SdkBaseDialog{
    private static  final String TAG = BaseTipsDialog.class.getSimpleName();
    /**
     * Optional; when null, both buttons still dismiss the dialog but no one is notified.
     */
    private IDialogListener listener;

    private TextView tv_tips_title;
    private TextView tv_tips_content;
    private Button bt_tips_confirm;
    private Button bt_tips_cancel;
    private View v_tips_line;


    public BaseTipsDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return UniR.getLayoutId(mContext,"dialog_account_tips_dialog");
    }

    @Override
    protected void initView() {
        tv_tips_title = (TextView) rootView.findViewById(UniR.getViewID(mContext,"tv_tips_title"));
        tv_tips_content = (TextView) rootView.findViewById(UniR.getViewID(mContext,"tv_tips_content"));
        LogUtil.iT(TAG,"tv_tips_content:"+tv_tips_content);
        v_tips_line = rootView.findViewById(UniR.getViewID(mContext,"v_tips_line"));
        bt_tips_confirm = (Button) rootView.findViewById(UniR.getViewID(mContext,"bt_tips_confirm"));
        bt_tips_cancel = (Button) rootView.findViewById(UniR.getViewID(mContext,"bt_tips_cancel"));

        bt_tips_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.clickConfirm();
                }
            }
        });
        bt_tips_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.clickCancel();
                }
            }
        });
    }

    public void setListener(IDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Takes a View visibility constant such as View.GONE and applies it to the cancel button and
     * the divider line together, so hiding cancel also hides the line beside it.
     */
    public void setCancelBtVisiable(int visiavle){
        LogUtil.iT(TAG,"setCancelBtVisiable:"+visiavle);
        if(bt_tips_cancel!=null){
            bt_tips_cancel.setVisibility(visiavle);
        }
        if(v_tips_line!=null){
            v_tips_line.setVisibility(visiavle);
        }
    }

    /**
     * Hides or shows the title; this has no effect until initView has bound the view.
     */
    public void setTitleVisiable(int visiavle){
        if(tv_tips_title!=null){
            tv_tips_title.setVisibility(visiavle);
        }
    }
    /**
     * Sets the message text; the logging before and after records the view and the text it ends up
     * holding.
     */
    public void setDialogTips(String msg){
        if(tv_tips_content!=null){
            LogUtil.iT(TAG,"tv_tips_content:"+tv_tips_content);
            tv_tips_content.setText(msg);
            LogUtil.iT(TAG,"tv_tips_content:"+tv_tips_content.getText().toString());
        }

    }
    /**
     * Replaces the confirm button's label, skipped while the button is unbound.
     */
    public void setAckBtnText(String msg){
        if(bt_tips_confirm!=null){
            LogUtil.iT(TAG,"bt_tips_confirm:"+bt_tips_confirm);
            bt_tips_confirm.setText(msg);
            LogUtil.iT(TAG,"bt_tips_confirm:"+bt_tips_confirm.getText().toString());
        }

    }
}
