/*
 * Shows the account-binding dialog. initView finds the views, sends their clicks to onClick, and
 * shows or hides each platform row from the InitParam switches. It also disables and relabels rows
 * that are already bound, using the bind-state value from SPAccountUtil. A click stores the chosen
 * platform in bindType, then either hands binding to BindThirdAccountUtil or opens a sub-dialog
 * and hides this one. Every route reports back through the shared bindAccountCallBack, and
 * closing, pressing back or a successful bind all call iBindCallback.onFinish before dismissing.
 */
package com.ck.sdk.account.widget;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ck.sdk.account.CKAccountCenter;
import com.ck.sdk.account.bean.InitParam;
import com.ck.sdk.account.callback.IBindCallback;
import com.ck.sdk.account.thirdlogin.BindThirdAccountUtil;
import com.ck.sdk.account.thirdlogin.TwitterLoginSDK;
import com.ck.sdk.account.thirdlogin.interfaces.BindAccountCallBack;
import com.ck.sdk.account.thirdlogin.interfaces.ThirdPlatFromType;
import com.ck.sdk.account.utils.AppUtil;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.account.utils.SPAccountUtil;
import com.ck.sdk.plugin.CKUser;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.UniR;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class BindAccountDialog extends BaseDialog implements View.OnClickListener{
    protected static final String TAG = BindAccountDialog.class.getSimpleName();
    private LinearLayout ll_bind_fblogin,ll_bind_twlogin,ll_bind_gglogin,ll_bind_ckaccount,ll_bind_100d_account,ll_bind_vklogin;
    private TwitterLoginButton bt_bind_twlogin;
    private ImageView iv_bind_close;
    private TextView tv_bind_fblogin,tv_bind_gglogin,tv_bind_ckaccount,tv_bind_100d_account,tv_bind_tips_success,tv_bind_vklogin;
    /**
     * Each constructor overwrites this with the dialog just built, so it refers to the most
     * recently created dialog, even after that dialog is dismissed.
     */
    public static BindAccountDialog INSTANCE;
    /** 当前绑定平台 */
    private int bindType = -1;
    private InitParam initParam;
    private IBindCallback iBindCallback;
    /**
     * Without a callback, iBindCallback stays null and diaogDismiss skips onFinish.
     */
    public BindAccountDialog(Activity context) {
        super(context);
        INSTANCE = BindAccountDialog.this;
        initParam = CKAccountCenter.getInstance().getInitParam(); //初始配置
        TwitterLoginSDK.getInstance(context);//Twitter初始化
    }

    /**
     * This callback is also passed on to the 100D sub-dialog from onClick.
     */
    public BindAccountDialog(Activity context, IBindCallback iBindCallback) {
        super(context);
        INSTANCE = BindAccountDialog.this;
        this.iBindCallback = iBindCallback;
        initParam = CKAccountCenter.getInstance().getInitParam(); //初始配置
        TwitterLoginSDK.getInstance(context);//Twitter初始化
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(mContext, "dialog_ck_account_bind_account");
    }

    @Override
    protected void initView() {
        ll_bind_fblogin = (LinearLayout)rootView.findViewById(ResourceUtils.getId(mContext, "ll_bind_fblogin"));
        ll_bind_twlogin = (LinearLayout)rootView.findViewById(ResourceUtils.getId(mContext, "ll_bind_twlogin"));
        ll_bind_gglogin = (LinearLayout)rootView.findViewById(ResourceUtils.getId(mContext, "ll_bind_gglogin"));
        ll_bind_ckaccount = (LinearLayout)rootView.findViewById(ResourceUtils.getId(mContext, "ll_bind_ckaccount"));
        ll_bind_100d_account = (LinearLayout)rootView.findViewById(ResourceUtils.getId(mContext, "ll_bind_100d_account"));
        ll_bind_vklogin = (LinearLayout)rootView.findViewById(ResourceUtils.getId(mContext, "ll_bind_vklogin"));
        bt_bind_twlogin = (TwitterLoginButton) rootView.findViewById(ResourceUtils.getId(mContext, "bt_bind_twlogin"));
        iv_bind_close = (ImageView)rootView.findViewById(ResourceUtils.getId(mContext, "iv_bind_close"));
        tv_bind_fblogin = (TextView)rootView.findViewById(ResourceUtils.getId(mContext, "tv_bind_fblogin"));
        tv_bind_gglogin = (TextView)rootView.findViewById(ResourceUtils.getId(mContext, "tv_bind_gglogin"));
        tv_bind_ckaccount = (TextView)rootView.findViewById(ResourceUtils.getId(mContext, "tv_bind_ckaccount"));
        tv_bind_100d_account = (TextView)rootView.findViewById(ResourceUtils.getId(mContext, "tv_bind_100d_account"));
        tv_bind_tips_success = (TextView)rootView.findViewById(ResourceUtils.getId(mContext, "tv_bind_tips_success"));
        tv_bind_vklogin = (TextView)rootView.findViewById(ResourceUtils.getId(mContext, "tv_bind_vklogin"));
        iv_bind_close.setOnClickListener(this);
        ll_bind_fblogin.setOnClickListener(this);
        ll_bind_gglogin.setOnClickListener(this);
        ll_bind_ckaccount.setOnClickListener(this);
        bt_bind_twlogin.setOnClickListener(this);
        ll_bind_100d_account.setOnClickListener(this);
        ll_bind_vklogin.setOnClickListener(this);

        // The reward tip appears only when openBindReward is exactly 1, the same test bindSuccess
        // uses before granting rewards.
        tv_bind_tips_success.setVisibility(initParam.openBindReward == 1 ? View.VISIBLE : View.GONE);
        initThirdLogin();//初始化第三方登录按钮
        // twitterLogin runs after initThirdLogin, so its text (the bound label once Twitter is
        // bound), typeface and size are what the Twitter button ends up with.
        twitterLogin();
    }
    /**
     * 初始化第三方登录相关视图
     */
    private void initThirdLogin() {
        ll_bind_fblogin.setVisibility(initParam.getOpenFBLogin()==1 ? View.VISIBLE : View.GONE);
        ll_bind_gglogin.setVisibility(initParam.getOpenGoogleLogin()==1 ? View.VISIBLE : View.GONE);
        ll_bind_twlogin.setVisibility(initParam.getOpenTwitterLogin()==1 ? View.VISIBLE : View.GONE);
        // Inverted compared with the other rows: the own-account row is hidden when
        // closeRegisterOwnAccount is 1 and shown for any other value, while the rest appear only
        // on 1.
        ll_bind_ckaccount.setVisibility(initParam.closeRegisterOwnAccount==1 ? View.GONE : View.VISIBLE);
        ll_bind_100d_account.setVisibility(initParam.open100DAccount==1 ? View.VISIBLE : View.GONE);
        ll_bind_vklogin.setVisibility(initParam.openVkAccount==1 ? View.VISIBLE : View.GONE);

        // Read once; each AppUtil.isBind* call tests this one value for a single platform, and
        // rows keep the state computed here until the dialog is built again.
        final long bindState = SPAccountUtil.getBindState(mContext);

        ll_bind_ckaccount.setEnabled(!AppUtil.isBindCK(bindState));
        ll_bind_fblogin.setEnabled(!AppUtil.isBindFB(bindState));
        ll_bind_gglogin.setEnabled(!AppUtil.isBindGoogle(bindState));
        ll_bind_100d_account.setEnabled(!AppUtil.isBind100D(bindState));
        ll_bind_vklogin.setEnabled(!AppUtil.isBindKv(bindState));
        ll_bind_twlogin.setEnabled(!AppUtil.isBindTW(bindState));
        // The Twitter button is disabled as well as its row, because the button carries its own
        // click listener.
        bt_bind_twlogin.setEnabled(!AppUtil.isBindTW(bindState));

        String ckAccBindFB = mContext.getString(ResourceUtils.getStringId(mContext, "ck_account_bind_fb"));
        String ckAccBindTw = mContext.getString(ResourceUtils.getStringId(mContext, "ck_account_bind_twitter"));
        String ckAccBindGoogle = mContext.getString(ResourceUtils.getStringId(mContext, "ck_account_bind_google"));
        String ckAccBindCKAccount = mContext.getString(ResourceUtils.getStringId(mContext, "ck_account_bind_ckaccount"));
        String ckAccBoundFB = mContext.getString(ResourceUtils.getStringId(mContext, "ck_account_bound_fb"));
        String ckAccBoundTw = mContext.getString(ResourceUtils.getStringId(mContext, "ck_account_bound_tw"));
        String ckAccBoundGoogle = mContext.getString(ResourceUtils.getStringId(mContext, "ck_account_bound_google"));
        String ckAccBoundCKAccount = mContext.getString(ResourceUtils.getStringId(mContext, "ck_account_bound_ck"));
        String ckAccBind100DAccount = mContext.getString(ResourceUtils.getStringId(mContext, "tr_account_bind_100d_account"));
        String ckAccBound100DAccount = mContext.getString(ResourceUtils.getStringId(mContext, "tr_account_bound_100d_account"));

        tv_bind_ckaccount.setText(AppUtil.isBindCK(bindState) ? ckAccBoundCKAccount : ckAccBindCKAccount);
        tv_bind_fblogin.setText(AppUtil.isBindFB(bindState) ? ckAccBoundFB: ckAccBindFB);
        tv_bind_gglogin.setText(AppUtil.isBindGoogle(bindState) ? ckAccBoundGoogle : ckAccBindGoogle);
        bt_bind_twlogin.setText(AppUtil.isBindTW(bindState) ? ckAccBoundTw : ckAccBindTw);
        tv_bind_100d_account.setText(AppUtil.isBind100D(bindState) ? ckAccBound100DAccount : ckAccBind100DAccount);
        // Unlike the other labels, the VK texts are fixed strings rather than string resources.
        tv_bind_vklogin.setText(AppUtil.isBindKv(bindState) ? "Данный аккаунт уже привязан к VK" : "Привязать VK");
    }


    /**
     * Calls onFinish before dismiss; used by the close icon, the back key and a successful bind.
     */
    private void diaogDismiss(){
        if (iBindCallback != null) {
            LogUtil.iT(TAG,"回调绑定onFinish");
            iBindCallback.onFinish();
        }
        dismiss();
    }
    /**
     * Shared by every bind route: it is registered with BindThirdAccountUtil in twitterLogin and
     * given to the CK and 100D sub-dialogs in onClick.
     */
    BindAccountCallBack bindAccountCallBack = new BindAccountCallBack() {
        @Override
        public void bindSuccess(long bindState, boolean isFirstBind) {
            LogUtil.iT(TAG,"bindState:"+bindState);
            // SubmitBindState reads bindType, so the report matches the platform clicked last.
            SubmitBindState(true);
            diaogDismiss();
            if (initParam.openBindReward == 1){//开启绑定奖励
                // True only when extra data exists and its role ID is non-empty; for example, null
                // extra data or an empty role ID gives false and no gift.
                boolean isCreatRole = CKUser.getInstance().getExtraData() == null ? false :
                        TextUtils.isEmpty(CKUser.getInstance().getExtraData().getRoleID())? false : true;
                //绑定有奖励且创角
                if (isCreatRole){
                    CKAccountCenter.getInstance().bindGift();//绑定礼包
                }
                // The first-bind reward dialog does not depend on a role existing, only on
                // openBindReward being 1.
                if (isFirstBind){ //是第一次绑定
                    BindSuccessToRewardDialog dialog= new BindSuccessToRewardDialog(mContext);
                    dialog.show();
                }
            }
        }

        @Override
        public void bindFail() {
            LogUtil.iT(TAG,"bindFail:");
            // Failure reports the outcome but neither dismisses this dialog nor calls onFinish.
            SubmitBindState(false);
        }
    };

    /**
     * 提交数据 绑定状态
     * @param isSuc 是否成功
     */
    private void SubmitBindState(boolean isSuc) {
        LogUtil.iT(TAG,"bindType:"+bindType);
        // Example: with bindType set to FB, a success sends 534 and a failure sends 533; Google
        // uses 536 and 535, Twitter 538 and 537.
        if (bindType == ThirdPlatFromType.FB.index){ //提交FB绑定状态
            SubmitExtraDataUtil.submitOrSaveData(isSuc?534:533);
        }else if(bindType == ThirdPlatFromType.Google.index){//提交Google绑定状态
            SubmitExtraDataUtil.submitOrSaveData(isSuc?536:535);
        }else if(bindType == ThirdPlatFromType.Twitter.index){//提交Twitter绑定状态
            SubmitExtraDataUtil.submitOrSaveData(isSuc?538:537);
        }

    }


    private void twitterLogin() {
        LogUtil.iT(TAG,"twitterLogin:");
        // Reads the bind state again and sets the label once more, then forces a normal typeface
        // and the SDK text size over the button's own styling.
        bt_bind_twlogin.setText(mContext.getString(ResourceUtils.getStringId(mContext, AppUtil.isBindTW(SPAccountUtil.getBindState(mContext)) ? "ck_account_bound_tw" : "ck_account_bind_twitter")));
        bt_bind_twlogin.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        // The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        bt_bind_twlogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(UniR.getDimenId("ck_account_text_size")));
        // The callback is registered before the Twitter button is handed to BindThirdAccountUtil.
        BindThirdAccountUtil.getInstance(mContext).setBindCallBack(bindAccountCallBack);
        BindThirdAccountUtil.getInstance(mContext).initBindTwitterLoginButton(bt_bind_twlogin);
    }

    @Override
    public void onClick(View view) {
        // Each branch resolves its ID by name through ResourceUtils and compares it with the
        // clicked view's ID.
        int viewID = view.getId();
        if (viewID == ResourceUtils.getId(mContext, "ll_bind_fblogin")) {//facebook登录
            bindType = ThirdPlatFromType.FB.index;
            LogUtil.iT(TAG,"fb登录");
            BindThirdAccountUtil.getInstance(mContext).bindAccount(ThirdPlatFromType.FB.index);

        } else if (viewID == ResourceUtils.getId(mContext, "ll_bind_gglogin")) {//Google登录
            LogUtil.iT(TAG,"谷歌登录");
            bindType = ThirdPlatFromType.Google.index;
            BindThirdAccountUtil.getInstance(mContext).bindAccount(ThirdPlatFromType.Google.index);

        } else if (viewID == ResourceUtils.getId(mContext, "ll_bind_vklogin")) {//Vk登录
            LogUtil.iT(TAG,"Vk登录");
            bindType = ThirdPlatFromType.vk.index;
            BindThirdAccountUtil.getInstance(mContext).bindAccount(ThirdPlatFromType.vk.index);

        } else if (viewID == ResourceUtils.getId(mContext, "ll_bind_ckaccount") ) {//自有账号绑定
            LogUtil.iT(TAG,"Acme账号绑定");
            bindType = ThirdPlatFromType.CK.index;
            BindCKAccountDialog bindCKAccountDialog = new BindCKAccountDialog(mContext);
            bindCKAccountDialog.setBindAccountCallBack(bindAccountCallBack);
            bindCKAccountDialog.show();
            // hide rather than dismiss, so onFinish is not fired yet; if the sub-dialog reports
            // success through bindAccountCallBack, diaogDismiss then finishes and dismisses this
            // dialog.
            hide();
        } else if (viewID == ResourceUtils.getId(mContext, "iv_bind_close") ) { //关闭
            diaogDismiss();
        }else if (viewID == ResourceUtils.getId(mContext, "bt_bind_twlogin") ) { //Twitter登录
            LogUtil.iT(TAG,"bt_bind_twlogin");
            bindType = ThirdPlatFromType.Twitter.index;
            // This branch makes no bind call; it only records the platform and logs 136, because
            // the Twitter button was handed to BindThirdAccountUtil in twitterLogin.
            SubmitExtraDataUtil.submitOrSaveData(136);//点击绑定
        }else if (viewID == ResourceUtils.getId(mContext, "ll_bind_100d_account")) { //100D账号绑定
            LogUtil.iT(TAG,"ll_bind_100d_account");
            bindType = ThirdPlatFromType.VI100D.index;
            // Unlike the CK sub-dialog, this one also receives iBindCallback.
            TravelletBind100DDialog bind100DDialog = new TravelletBind100DDialog(mContext, iBindCallback);
            bind100DDialog.setBindAccountCallBack(bindAccountCallBack);
            bind100DDialog.show();
            hide();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back runs the parent handling first, then fires onFinish through diaogDismiss.
        diaogDismiss();
    }
}
