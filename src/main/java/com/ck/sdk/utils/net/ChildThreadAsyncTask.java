package com.ck.sdk.utils.net;

import android.content.Context;

/**
 * A task that keeps the context it was created with for its background work.
 */
public abstract class ChildThreadAsyncTask<Params, Progress, Result> extends MainTaskThreadAsyncTask<Params, Progress, Result> {

    protected Context context;

    public ChildThreadAsyncTask(Context context) {
        this.context = context;
    }
}
