/* Stand-in for the Facebook Login SDK (com.facebook): a plain sign-in service with only the members the SDK calls. */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Handlers();
        }
    }

    /** Hands each activity result to the handler registered for its request code. */
    class Handlers implements CallbackManager {
        public final Map<Integer, CallbackManager> handlers = new HashMap<Integer, CallbackManager>();

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            CallbackManager handler = handlers.get(requestCode);
            return handler != null && handler.onActivityResult(requestCode, resultCode, data);
        }
    }
}
