package com.ck.sdk;

/**
 * Handed to ICKSDKListener.onInitResult once start-up is done.
 */
public class InitResult {

    @Override
    public String toString() {
        return "InitResult{sdkVersion=" + Version.SDK_VERSION + "}";
    }
}
