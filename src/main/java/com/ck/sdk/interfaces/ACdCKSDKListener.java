package com.ck.sdk.interfaces;

/**
 * Video ad callbacks. The game sets one through CKACD.setaCdSDKListener; each ad network gets one
 * from the wrapper that created it. A network passes the type and place it knows (0 and null when
 * it does not know them); the wrappers hand the game the type and place they created it for.
 */
public interface ACdCKSDKListener {

    void onAcdLoaded(int type, String placeId);

    void onAcdFailed(int type, String placeId, String msg);

    void onAcdShow(int type, String placeId);

    /**
     * Only the reward wrapper passes this on to the game.
     */
    void onAcdReward(int type, String placeId);

    void onAcdClose(int type, String placeId);
}
