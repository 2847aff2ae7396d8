/*
 * Declares the ad plugin contract: a plugin type constant, direct or placement-based loading,
 * banner loading into a container, and showing a video by placement id.
 */
package com.ck.sdk.interfaces;

import android.view.ViewGroup;

public interface  IACd {
    int PLUGIN_TYPE=6;

ACdCKSDKListener aCdCKSDKListener=null;

        void loadAcdDirectly();

void loadAd(int adPlaceId, int jinzhi,String md5Key);

//增加banner 的加载
 void loadAdBanner(ViewGroup bannadViewGroup);

    void showVideo(String adplaceid);

}
