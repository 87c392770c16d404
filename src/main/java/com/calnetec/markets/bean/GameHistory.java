/*
 * Holds one played game as six strings, set once in the constructor and read through getters.
 * There are no setters, so a change means building a new GameHistory.
 */
package com.calnetec.markets.bean;

/**
 * A played game as the history table keeps it.
 */
public class GameHistory {

    private String gameName;
    private String id;
    private String imgRes;
    private String action;
    private String htmlUrl;
    private String gameNumber;

    /**
     * Argument order matters: all six parameters are Strings, so swapped arguments still compile.
     */
    public GameHistory(String gameName, String id, String imgRes, String action, String htmlUrl, String gameNumber) {
        this.gameName = gameName;
        this.id = id;
        this.imgRes = imgRes;
        this.action = action;
        this.htmlUrl = htmlUrl;
        this.gameNumber = gameNumber;
    }

    public String getGameName() {
        return gameName;
    }

    public String getId() {
        return id;
    }

    public String getImgRes() {
        return imgRes;
    }

    public String getAction() {
        return action;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public String getGameNumber() {
        return gameNumber;
    }
}
