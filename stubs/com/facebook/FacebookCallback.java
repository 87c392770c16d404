/*
 * Stand-in for the Facebook login SDK (a sign-in service, not rebuilt here): no sign-in happens.
 * Only the members the app calls; see README.md, "Stand-ins".
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
