/*
 * Installs itself as the process-wide default uncaught-exception handler, stores each crash's
 * stack trace as an event of type 4, then chains to the default handler that was set before init.
 */
package com.ck.sdk.plugin;

import com.ck.sdk.database.CkEventTool;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Records an uncaught exception as an event, then hands it on to the handler that was there
 * before.
 */
public class CKCrash implements Thread.UncaughtExceptionHandler {

    public static final int EVENT_CRASH = 4;
    private static CKCrash instance;
    private Thread.UncaughtExceptionHandler previousHandler;

    public static CKCrash getInstance() {
        if (instance == null) {
            instance = new CKCrash();
        }
        return instance;
    }

    public void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when already installed keeps previousHandler from pointing at this object,
        // which would make uncaughtException call itself endlessly.
        if (current != this) {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        String text = trace.toString();
        // Traces longer than 2000 characters keep only their first 2000; the thread name and "-1"
        // go in as the other event values.
        CkEventTool.setOlEvent(EVENT_CRASH, thread.getName(), "-1", text.length() > 2000 ? text.substring(0, 2000) : text, null);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
