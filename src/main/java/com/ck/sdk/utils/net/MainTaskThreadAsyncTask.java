package com.ck.sdk.utils.net;

import android.os.AsyncTask;

/**
 * Background work whose progress and result are delivered on the main thread.
 */
public abstract class MainTaskThreadAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
