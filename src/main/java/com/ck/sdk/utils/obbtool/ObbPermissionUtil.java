package com.ck.sdk.utils.obbtool;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.ck.sdk.ActivityCallbackAdapter;
import com.ck.sdk.CKSDK;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.UniR;

public class ObbPermissionUtil {
    private static final String TAG = ObbPermissionUtil.class.getSimpleName();

    /**
     * Hears the player's answer to the storage prompt, which the game forwards to
     * CKSDK.onRequestPermissionsResult.
     */
    private static final ActivityCallbackAdapter permissionCallback = new ActivityCallbackAdapter() {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != ObbDownLoad.WRITE_EXTERNAL_STORAGE) {
                return;
            }
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogUtil.iT(TAG, "obb 存储权限已授予");
                ObbDownLoad.getInstance().startDownLoadObb();
            } else {
                LogUtil.iT(TAG, "obb 存储权限被拒绝");
                Activity activity = CKSDK.getInstance().getContext();
                Toast.makeText(activity, UniR.getStringId(activity, "obb_permission_refused"), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Starts the OBB download once storage may be written: at once when the permission is already
     * granted, else after the player grants it in the system prompt.
     */
    public static void initPersion(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            ObbDownLoad.getInstance().startDownLoadObb();
            return;
        }
        LogUtil.iT(TAG, "申请 obb 存储权限");
        CKSDK.getInstance().setActivityCallback(permissionCallback);
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ObbDownLoad.WRITE_EXTERNAL_STORAGE);
    }
}
