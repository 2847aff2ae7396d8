package com.ck.sdk.acd;

import android.app.Activity;

import com.ck.sdk.utils.LogUtil;

/**
 * Common videos (CKACD.ACDType.COMMON_VEDIO): as rewarded ones, but they give no reward.
 */
public class CKCommonACDVedioAllSDK extends CKACDVideoAllSDK {
    private static final String TAG = CKCommonACDVedioAllSDK.class.getSimpleName();

    public CKCommonACDVedioAllSDK(Activity activity) {
        super(activity);
    }

    @Override
    protected void onReward(String placeId) {
        LogUtil.iT(TAG, "common video gives no reward, placeId:" + placeId);
    }
}
