package com.ck.sdk.interfaces;

/**
 * Told by ObbDownLoad.initDownObb when the main expansion (OBB) file is in place, so the game can
 * start.
 */
public interface ObbResultListener {
    void onObbexist();
}
