/*
 * Shares to Twitter either as a link, by opening the web tweet-intent page, or as an image, by
 * sending the image's MediaStore Uri straight to the Twitter app's share activity. Image sharing
 * first needs WRITE_EXTERNAL_STORAGE. When that permission is missing, a PermissionDialog explains
 * the request, and the system's answer comes back through the activity callback registered with
 * CKSDK in initSDK. The params field set by share is what that callback and createTwitterIntent
 * later read, so share must run before either of them. Success or failure is reported through
 * CKShare's singleton.
 */
package com.ck.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ck.sdk.adapter.CKShareAdapter;
import com.ck.sdk.bean.ShareParams;
import com.ck.sdk.plugin.CKShare;
import com.ck.sdk.utils.DeviceUtil;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.UniR;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;
import com.ck.sdk.widget.PermissionDialog;
import com.twitter.sdk.android.core.internal.network.UrlUtils;

import java.io.File;
import java.util.List;

/**
 * Twitter平台分享
 */

public class TwitterSDKShare extends CKShareAdapter {

    private Activity mContext;
    private static final String TAG = TwitterSDKShare.class.getSimpleName();
    private static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    /**
     * Matched in the callback so that results for other permission requests are ignored.
     */
    private static final int WRITE_REQUEST_CODE = 178;
    /**
     * Set by share and read later by the permission callback and by createTwitterIntent.
     */
    private ShareParams params;
    public TwitterSDKShare(Activity context) {
        this.mContext = context;
        initSDK(mContext, CKSDK.getInstance().getSDKParams());
    }

    public void initSDK(Activity context, SDKParams params) {
        this.mContext = context;
        // Hands the callback to CKSDK; the permission result reaches this object only through it.
        CKSDK.getInstance().setActivityCallback(callback);
    }

    /**
     * 回调处理
     */
    IActivityCallback callback = new ActivityCallbackAdapter() {
        //Android 6.0动态权限判断
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode == WRITE_REQUEST_CODE) {
                LogUtil.iT(TAG, "PermissionUtil.readPhoneState ； grantResults.length=" + grantResults.length);
                // An empty result array, as when the request is interrupted, reports neither
                // success nor failure.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        LogUtil.iT(TAG, "设备信息 已经获取对应权限");
                        shareTW(params);
                    } else {

                        LogUtil.iT(TAG, "设备信息 未获取到授权，弹出权限说明框");

                        CKShare.getInstance().onShareFail();
                        SubmitExtraDataUtil.submitOrSaveData(5253);
                    }
                }

            }
        }
    };

    /**
     * NewApi is suppressed for requestPermissions and shouldShowRequestPermissionRationale, which
     * are Activity methods from API 23.
     */
    @SuppressLint("NewApi")
    @Override
    public void share(ShareParams params, CKShare.ShareCallback shareCallback) {
        this.params = params;
        // 内容类型 2 为链接分享
        if(params.getContentType()== 2){
            // Links need no storage access, so they skip the permission check entirely.
            shareTWUrl(params);
            return;
        }
        int retCode = mContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(retCode == PackageManager.PERMISSION_GRANTED){
            shareTW( params);
        }else{
            PermissionDialog permissionDialog = new PermissionDialog(mContext);
            permissionDialog.show();
            permissionDialog.setPermissionTitle(mContext.getString(UniR.getStringId(mContext,"sdk_share_write_title")));
            String sdk_share_write_permission = mContext.getString(UniR.getStringId(mContext,"sdk_share_write_permission"));
            // Fills in the app name when the text has a %1$s slot, e.g. "%1$s needs storage"
            // becomes "Demo needs storage"; text without the slot is shown as is.
            if(!TextUtils.isEmpty(sdk_share_write_permission)&&sdk_share_write_permission.contains("%1$s")){
                sdk_share_write_permission = String.format(sdk_share_write_permission, DeviceUtil.getAppName(mContext));
            }
            permissionDialog.setPermissionContent(sdk_share_write_permission);
            permissionDialog.setOnAgreeClickListener(new PermissionDialog.OnAgreeClickListener() {
                @Override
                public void onAgree(Dialog dialog) {
                    // The stored flag tells the first request apart from later ones.
                    // shouldShowRequestPermissionRationale is false both before the first request
                    // and after a permanent denial, and only the latter should lead to the
                    // settings page.
                    if(SPUtil.getInt(mContext,"ShareWrite",0)==0){
                        SPUtil.setInt(mContext,"ShareWrite",1);
                        mContext.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE);
                    }else {
                        boolean isRequestAgain = mContext.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (isRequestAgain) {
                            mContext.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE);
                        } else {
                            // A false rationale after an earlier request means the system will no
                            // longer show the prompt, so the user is sent to the app's settings
                            // page instead.
                            DeviceUtil.getAppDetailSettingIntent(mContext);
                        }
                    }
                }

                @Override
                public void onCancel(Dialog dialog) {
                    permissionDialog.dismiss();
                    // Cancelling uses the same event code and failure report as a denied request.
                    SubmitExtraDataUtil.submitOrSaveData(5253);
                    CKShare.getInstance().onShareFail();
                }
            });
        }

    }


    /**
     * Returns the ACTION_SEND intent pinned to the first resolved activity whose package starts
     * with the Twitter package name, or null when no such activity handles image sends.
     */
    Intent createTwitterIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = new File(params.getImgLocalFullPath());
        intent.putExtra(Intent.EXTRA_STREAM, getImageContentUri(mContext, file));
        intent.setType("image/*");
        List<ResolveInfo> resolvedInfoList = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resolvedInfoList) {
            if (resolveInfo.activityInfo.packageName.startsWith(TWITTER_PACKAGE_NAME)) {
                intent.setClassName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name );
                return intent;
            }
        }
        return null;
    }



    private void shareTW(ShareParams params){
        LogUtil.iT(TAG, "shareTW");
        String imgLocalFullPath = params.getImgLocalFullPath();
        File file = new File(imgLocalFullPath);
        Uri uri = Uri.fromFile(file);
        LogUtil.iT(TAG, "uri:" + uri);
        // This logging call already runs the lookup-or-insert in getImageContentUri, so the call
        // inside createTwitterIntent can find the row it created.
        LogUtil.iT(TAG, "getImageContentUri:" + getImageContentUri(mContext, file));
        Intent intent = createTwitterIntent();
        mContext.startActivity(intent);

        SubmitExtraDataUtil.submitOrSaveData(5252);
        // Success is reported once the Twitter activity is launched, not when a tweet is posted.
        CKShare.getInstance().onShareSuccess();
    }





    private void  shareTWUrl(ShareParams params){
        LogUtil.iT(TAG, "shareTWUrl");
        Intent intent = createWebIntent(params.getContentUrl(),params.getContent());
        mContext.startActivity(intent);
        CKShare.getInstance().onShareSuccess();
    }

    Intent createWebIntent(String urlStr, String content) {

        // Both values are URL-encoded so that characters like & in the text (a&b becomes a%26b)
        // can't split the query.
        String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                UrlUtils.urlEncode(content),
                UrlUtils.urlEncode(urlStr));
        return new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
    }


    /**
     * Looks up an existing MediaStore row by absolute path. If there is none, it inserts one when
     * the file exists (or, where the insert is refused, returns the file's own Uri), and returns
     * null when the file is missing.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // Matches rows whose DATA column equals the exact absolute path.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                try {
                    return context.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } catch (IllegalArgumentException e) {
                    // Scoped storage (Android 10+) refuses a row given by path: hand on the file.
                    return Uri.fromFile(imageFile);
                }
            } else {
                return null;
            }
        }
    }


}
