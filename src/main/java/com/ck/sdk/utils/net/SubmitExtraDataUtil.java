package com.ck.sdk.utils.net;

import com.ck.sdk.CKSDK;
import com.ck.sdk.Version;
import com.ck.sdk.bean.UserExtraData;
import com.ck.sdk.database.CkEventTool;
import com.ck.sdk.plugin.CKUser;
import com.ck.sdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds an event with the app ids, channel, device id, user id, role and time, and stores it;
 * UploadEventRunable sends it.
 */
public class SubmitExtraDataUtil {

    private static final String TAG = SubmitExtraDataUtil.class.getSimpleName();
    public static final int EVENT_ROLE = 3;

    public static void submitOrSaveData(int eventId) {
        submitOrSaveData(null, eventId, null, null, null, null);
    }

    /**
     * Without extraData the role the game last reported to CKUser is used.
     */
    public static void submitOrSaveData(UserExtraData extraData, int eventId, String eventValue, String code, String msg, String extra) {
        CKSDK sdk = CKSDK.getInstance();
        UserExtraData role = extraData != null ? extraData : CKUser.getInstance().getExtraData();
        JSONObject event = new JSONObject();
        try {
            event.put("eventId", eventId);
            event.put("appId", sdk.getCKAppID());
            event.put("subAppId", sdk.getSubCKAppId());
            event.put("channelId", sdk.getCurrChannel());
            event.put("subChannelId", sdk.getSubChannelID());
            event.put("deviceId", sdk.getApplication() == null ? "" : sdk.getAID());
            event.put("userId", CKUser.getCKUserId());
            event.put("time", System.currentTimeMillis());
            event.put("sdkVersion", Version.SDK_VERSION);
            event.putOpt("eventValue", eventValue);
            event.putOpt("code", code);
            event.putOpt("msg", msg);
            event.putOpt("extra", extra);
            if (role != null) {
                event.putOpt("roleId", role.getRoleID());
                event.putOpt("roleName", role.getRoleName());
                event.putOpt("serverId", role.getServerID());
                event.putOpt("fromArea", role.getFromarea());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.iT(TAG, "event:" + event);
        CkEventTool.saveEvent(event);
    }

    /**
     * Reports the role data; with null the role the game last reported to CKUser.
     */
    public static void submitExtraData(UserExtraData extraData, int dataType) {
        submitOrSaveData(extraData, EVENT_ROLE, String.valueOf(dataType), null, null, null);
    }
}
