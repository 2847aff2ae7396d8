package com.ck.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Channel application proxy, named by the meta-data CK_Channel_Application and created by CKSDK.
 */
public interface IApplicationListener {

    void onProxyCreate();

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration config);
}
