/*
 * Holds the share switches from the backend's init answer. data and data.share may be null when
 * absent, so the switches are read only after shareNoNull returns true, as toString does.
 */
package com.ck.sdk.bean;

/**
 * The init answer of the backend, parsed with Gson.
 */
public class InitDataBean {

    public DataBean data;

    public static class DataBean {
        public Share share;

        public static class Share {
            public int facebookSwitch;
            public int lineSwitch;
            public int instagramSwitch;
            public int twitterSwitch;
        }
    }

    public boolean shareNoNull() {
        return data != null && data.share != null;
    }

    @Override
    public String toString() {
        return "InitDataBean{share=" + (shareNoNull() ? "fb:" + data.share.facebookSwitch + ",line:" + data.share.lineSwitch
                + ",ins:" + data.share.instagramSwitch + ",tw:" + data.share.twitterSwitch : "null") + "}";
    }
}
