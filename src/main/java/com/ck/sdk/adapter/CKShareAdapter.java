/*
 * Base for share plugins. It only makes IShare's share method abstract, so every plugin must
 * implement share itself.
 */
package com.ck.sdk.adapter;

import com.ck.sdk.bean.ShareParams;
import com.ck.sdk.interfaces.IShare;
import com.ck.sdk.plugin.CKShare;

/**
 * Base of the share plugins.
 */
public abstract class CKShareAdapter implements IShare {

    @Override
    public abstract void share(ShareParams params, CKShare.ShareCallback shareCallback);
}
