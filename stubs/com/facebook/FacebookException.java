/*
 * Stand-in for the Facebook login SDK (a sign-in service, not rebuilt here): no sign-in happens.
 * Only the members the app calls; see README.md, "Stand-ins".
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
