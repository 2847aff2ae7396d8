/*
 * Records, as one word each in a shared static list, the order in which the SDK forwards proxy
 * attach, create and configuration callbacks.
 */
package com.ck.sdk;

import android.content.Context;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

/** A channel application proxy, named ".TestProxyApplication" in the test's meta-data. */
public class TestProxyApplication implements IApplicationListener {

    /**
     * Static, so it outlives each test and must be cleared before use.
     */
    public static final List<String> calls = new ArrayList<String>();

    public void onProxyCreate() { calls.add("create"); }

    public void onProxyAttachBaseContext(Context base) { calls.add("attach"); }

    public void onProxyConfigurationChanged(Configuration config) { calls.add("config"); }
}
