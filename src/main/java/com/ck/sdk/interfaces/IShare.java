/*
 * Implemented by a share plugin; CKShare passes it the game's callback.
 */
package com.ck.sdk.interfaces;

import com.ck.sdk.bean.ShareParams;
import com.ck.sdk.plugin.CKShare;

public interface IShare {

    void share(ShareParams params, CKShare.ShareCallback shareCallback);
}
