/*
 * Holds the signed-in user's uid, token and profile fields (email, icon, name, nickname), all
 * read-only through getters.
 */
package com.calnetec.markets.bean.login;

public class Data {

    private int uid;
    private String token;
    private String email;
    private String icon;
    private String name;
    private String nickname;

    public int getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    @Override
    public String toString() {
        // The token stays out of logs.
        return "Data{uid=" + uid + ", name=" + name + ", nickname=" + nickname + ", email=" + email + ", icon=" + icon + "}";
    }
}
