package com.ck.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ck.sdk.adapter.CKShareAdapter;
import com.ck.sdk.bean.ShareParams;
import com.ck.sdk.plugin.CKShare;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;

import java.io.File;

/**
 * Facebook平台分享: hands the image to the Facebook app with a system share intent, the same way
 * ShareAllSDK shares to LINE and Instagram.
 */
public class FBSDKShare extends CKShareAdapter {

    private static final String TAG = FBSDKShare.class.getSimpleName();
    private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    private Activity mContext;

    public FBSDKShare(Activity context) {
        this.mContext = context;
    }

    @Override
    public void share(ShareParams params, CKShare.ShareCallback shareCallback) {
        LogUtil.iT(TAG, "shareFB");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        Uri uri = Uri.fromFile(new File(params.getImgLocalFullPath()));
        LogUtil.iT(TAG, "uri:" + uri);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setPackage(FACEBOOK_PACKAGE_NAME);
        mContext.startActivity(Intent.createChooser(shareIntent, params.getTitle()));
        // Success is reported as soon as the intent is launched, as for LINE and Instagram.
        CKShare.getInstance().onShareSuccess();
        SubmitExtraDataUtil.submitOrSaveData(522);
    }
}
