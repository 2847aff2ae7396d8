package com.ck.example;

import android.app.Application;
import android.content.Context;

import com.ck.sdk.CKSDK;

/** The game's Application: hands its two hooks to the SDK. */
public class ExampleApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        CKSDK.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CKSDK.getInstance().onAppCreate(this);
    }
}
