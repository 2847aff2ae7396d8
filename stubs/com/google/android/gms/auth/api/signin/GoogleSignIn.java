/* Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): a plain sign-in service with only the members the SDK calls. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** The signed-in account from the sign-in screen's answer, null when sign-in failed. */
    public static GoogleSignInAccount getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra("id_token")) {
            return null;
        }
        return new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("id_token"));
    }
}
