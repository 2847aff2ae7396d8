package com.ck.sdk.acd;

import android.app.Activity;

/**
 * Rewarded videos (CKACD.ACDType.REWARD_VEDIO): the game hears loaded, failed, shown, rewarded
 * and closed.
 */
public class CKRewardACDVideoAllSDK extends CKACDVideoAllSDK {

    public CKRewardACDVideoAllSDK(Activity activity) {
        super(activity);
    }
}
