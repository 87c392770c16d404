/*
 * Stand-in for the Facebook login SDK (a sign-in service, not rebuilt here): no sign-in happens.
 * Only the members the app calls; see README.md, "Stand-ins".
 */
package com.facebook;

import java.util.Date;

public class AccessToken {

    private static AccessToken current;

    private final String applicationId;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String applicationId, String userId, Date expires) {
        this.applicationId = applicationId;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public boolean isExpired() {
        return expires != null && new Date().after(expires);
    }

    public String getUserId() {
        return userId;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
