package com.ck.sdk.plugin;

import android.app.Activity;

import com.ck.sdk.CKSDK;
import com.ck.sdk.PluginFactory;
import com.ck.sdk.account.CKAccountCenter;
import com.ck.sdk.bean.UserExtraData;
import com.ck.sdk.database.CkEventTool;
import com.ck.sdk.interfaces.ExitIAPListener;
import com.ck.sdk.interfaces.IDialogListener;
import com.ck.sdk.utils.CommonUtil;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.UniR;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;
import com.ck.sdk.widget.OperatingDialog;

/**
 * User facade: the player's role, the exit prompt, deep links and activity-page events.
 */
public class CKUser {

    private static final String TAG = CKUser.class.getSimpleName();
    public static final int PLUGIN_TYPE = 1;
    private static CKUser instance;
    private UserExtraData extraData;
    private EnterGameListener enterGameListener;
    private OperatingDialog.OpenActListener openActListener;

    public interface EnterGameListener {
        void enterGame(UserExtraData extraData);
    }

    public static CKUser getInstance() {
        if (instance == null) {
            instance = new CKUser();
        }
        return instance;
    }

    /**
     * Starts the account system when the plugin list names it as the user plugin (type 1).
     */
    public void init() {
        Object userPlugin = PluginFactory.getInstance().initPlugin(PLUGIN_TYPE);
        if (userPlugin instanceof CKAccountCenter) {
            CKAccountCenter accountCenter = (CKAccountCenter) userPlugin;
            accountCenter.init(CKSDK.getInstance().getContext(), accountCenter.getInitParam());
        } else {
            LogUtil.iT(TAG, "no user plugin");
        }
    }

    /**
     * Asks the player; a confirmed exit is recorded and ends in CKSDK.onResult(11, "").
     */
    public void exit(final ExitIAPListener exitIAPListener) {
        Activity activity = CKSDK.getInstance().getContext();
        CommonUtil.showTip(activity, activity.getString(UniR.getStringId(activity, "ck_exit_tips")), new IDialogListener() {
            @Override
            public void clickCancel() {
                if (exitIAPListener != null) {
                    exitIAPListener.onCancel();
                }
            }

            @Override
            public void clickConfirm() {
                CKSDK.getInstance().haveExit = true;
                CkEventTool.setExit(1);
                if (exitIAPListener != null) {
                    exitIAPListener.onConfirm();
                }
                CKSDK.getInstance().onResult(11, "");
            }
        }, false);
    }

    public UserExtraData getExtraData() {
        return extraData;
    }

    /**
     * A non-null role also tells the enter-game listener that the player is in the game.
     */
    public void setExtraData(UserExtraData extraData) {
        this.extraData = extraData;
        if (extraData != null && enterGameListener != null) {
            enterGameListener.enterGame(extraData);
        }
    }

    public void setEnterGameListener(EnterGameListener enterGameListener) {
        this.enterGameListener = enterGameListener;
    }

    /**
     * The logged-in user's id, "un" when nobody is logged in.
     */
    public static String getCKUserId() {
        return SPUtil.getString(CKSDK.getInstance().getApplication(), SPUtil.SID, "un");
    }

    /**
     * Keeps the last path segment of the deep link the game was opened with.
     */
    public void onInitIntent(String param) {
        LogUtil.iT(TAG, "onInitIntent:" + param);
        SPUtil.setString(CKSDK.getInstance().getApplication(), "initIntentParam", param);
    }

    public void postUserDefinedEvent(int eventId, String eventValue) {
        SubmitExtraDataUtil.submitOrSaveData(null, eventId, eventValue, null, null, null);
    }

    public void setOpenActListener(OperatingDialog.OpenActListener openActListener) {
        this.openActListener = openActListener;
    }

    public void onOpenAct() {
        if (openActListener != null) {
            openActListener.onOpenAct();
        }
    }

    public void onCloseAct() {
        if (openActListener != null) {
            openActListener.onCloseAct();
        }
    }
}
