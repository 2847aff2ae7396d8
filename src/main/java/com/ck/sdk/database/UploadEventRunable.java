/*
 * Uploads stored events in batches of at most 50 on a repeating schedule. run() starts a worker
 * thread that calls upload() and then posts this same runnable back to the handler after the
 * configured interval, so each round schedules the next. Only the ids the server returns are
 * deleted, so a failed or partial upload leaves the rest in storage for a later round.
 */
package com.ck.sdk.database;

import android.content.Context;
import android.os.Handler;

import com.ck.sdk.CKSDK;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.net.HttpPostUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the stored events to the backend and deletes the ones it accepted; the others stay for
 * the next round. Posts itself again every CKSDK.getEventUploadInterval() seconds.
 */
public class UploadEventRunable implements Runnable {

    private static final String TAG = UploadEventRunable.class.getSimpleName();
    /**
     * Upper bound passed to queryEvents for one request; more stored events wait for later rounds.
     */
    private static final int MAX_EVENTS = 50;
    private Handler handler;
    private Context context;

    public UploadEventRunable(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void run() {
        // upload() does network I/O, so it runs on a new thread rather than on the handler's
        // thread.
        new Thread() {
            @Override
            public void run() {
                upload();
                // The interval is in seconds; multiplying by 1000L does the math in long, e.g. 30
                // becomes 30000 ms.
                handler.postDelayed(UploadEventRunable.this, CKSDK.getInstance().getEventUploadInterval() * 1000L);
            }
        }.start();
    }

    void upload() {
        JSONArray events = CkEventTool.queryEvents(MAX_EVENTS);
        // Nothing stored means no request this round, but run() still reschedules after this
        // returns.
        if (events.length() == 0) {
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("events", events);
            JSONObject result = HttpPostUtil.doHttpPostReturnJsonObjects(context, CKSDK.getInstance().getOLHost() + "/event/upload", body.toString());
            // A null reply or a missing or non-zero resultCode keeps every event.
            if (result == null || result.optInt("resultCode", -1) != 0) {
                LogUtil.iT(TAG, "upload failed, events kept:" + result);
                return;
            }
            JSONArray accepted = result.optJSONArray("ids");
            List<Long> ids = new ArrayList<Long>();
            // A reply without "ids" gives an empty list; e.g. 50 sent with ids [3, 7] deletes 2
            // and leaves 48.
            for (int i = 0; accepted != null && i < accepted.length(); i++) {
                ids.add(accepted.getLong(i));
            }
            CkEventTool.deleteEvents(ids);
            LogUtil.iT(TAG, "uploaded " + ids.size() + " of " + events.length() + " events");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
