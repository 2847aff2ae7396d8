/* Stand-in for the Facebook Login SDK (com.facebook): a plain sign-in service with only the members the SDK calls. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
