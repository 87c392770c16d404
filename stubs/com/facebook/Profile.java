/*
 * Stand-in for the Facebook login SDK (a sign-in service, not rebuilt here): no sign-in happens.
 * Only the members the app calls; see README.md, "Stand-ins".
 */
package com.facebook;

import android.net.Uri;

/** The signed-in user. setCurrentProfile tells every started ProfileTracker. */
public class Profile {

    private static Profile current;

    private final String id;
    private final String firstName;
    private final String middleName;
    private final String lastName;
    private final String name;
    private final Uri linkUri;

    public Profile(String id, String firstName, String middleName, String lastName, String name, Uri linkUri) {
        this.id = id;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.name = name;
        this.linkUri = linkUri;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        ProfileTracker.profileChanged(old, profile);
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    public Uri getLinkUri() {
        return linkUri;
    }

    /** Where this stand-in would keep the picture: a path named by the id and the size. */
    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("fbpicture/" + id + "_" + width + "x" + height + ".png");
    }
}
