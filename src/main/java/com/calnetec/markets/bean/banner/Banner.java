/*
 * Holds one banner: its cover image, a web page url, and the name and id of its game.
 */
package com.calnetec.markets.bean.banner;

public class Banner {

    private String cover;
    private String html_url;
    private String gameName;
    private int gameId;

    public String getCover() {
        return cover;
    }

    public String getHtml_url() {
        return html_url;
    }

    public String getGameName() {
        return gameName;
    }

    public int getGameId() {
        return gameId;
    }
}
