/*
 * Stand-in for the Facebook login SDK (a sign-in service, not rebuilt here): no sign-in happens.
 * Only the members the app calls; see README.md, "Stand-ins".
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** True when the result belonged to a sign-in; none does here. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
