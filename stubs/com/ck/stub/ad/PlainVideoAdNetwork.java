/*
 * Stand-in for a video ad network (ad service) behind com.ck.sdk.interfaces.IACd: an ad is
 * loaded at once, and showing it reports shown, rewarded and closed.
 */
package com.ck.stub.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.ck.sdk.interfaces.ACdCKSDKListener;
import com.ck.sdk.interfaces.IACd;
import com.ck.sdk.utils.LogUtil;

public class PlainVideoAdNetwork implements IACd {
    private static final String TAG = PlainVideoAdNetwork.class.getSimpleName();

    private ACdCKSDKListener listener;
    private boolean loaded;

    public PlainVideoAdNetwork(Activity activity) {
    }

    public void setaCdCKSDKListener(ACdCKSDKListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAcdDirectly() {
        loaded = true;
        // The network does not know its type or place; the wrapper that made it does.
        listener.onAcdLoaded(0, null);
    }

    @Override
    public void loadAd(int adPlaceId, int jinzhi, String md5Key) {
        LogUtil.iT(TAG, "loadAd " + adPlaceId);
    }

    @Override
    public void loadAdBanner(ViewGroup bannadViewGroup) {
        LogUtil.iT(TAG, "no banners");
    }

    @Override
    public void showVideo(String adplaceid) {
        if (!loaded) {
            listener.onAcdFailed(0, adplaceid, "no ad loaded");
            return;
        }
        loaded = false;
        listener.onAcdShow(0, adplaceid);
        listener.onAcdReward(0, adplaceid);
        listener.onAcdClose(0, adplaceid);
    }
}
