/*
 * Mutable set of game ids and server addresses, built with chained setters that each assign one
 * field and return the same Config. The fields are also public, so values can be set directly.
 * Nothing is validated or copied.
 */
package com.ralsatec.global;

/**
 * The settings a game gives the SDK at init: its ids, and which API server to use.
 */
public class Config {
    public String gameId;
    public String projectId;
    public String productCode;
    public String productKey;
    /**
     * API server base urls, each ending with "/"; the first is used first.
     */
    public String[] urlServer;
    /**
     * Lines "url" or "name;url" of servers to reach directly.
     */
    public String directAddress;
    public String cdnAddress;
    public boolean goldTheme;

    public String getGameId() {
        return gameId;
    }

    public Config setGameId(String gameId) {
        this.gameId = gameId;
        return this;
    }

    public String getProjectId() {
        return projectId;
    }

    public Config setProjectId(String projectId) {
        this.projectId = projectId;
        return this;
    }

    public String getProductCode() {
        return productCode;
    }

    public Config setProductCode(String productCode) {
        this.productCode = productCode;
        return this;
    }

    public String getProductKey() {
        return productKey;
    }

    public Config setProductKey(String productKey) {
        this.productKey = productKey;
        return this;
    }

    public String[] getUrlServer() {
        return urlServer;
    }

    /**
     * Takes varargs: setUrlServer(a) stores a one-element array and setUrlServer() an empty one. A
     * passed array is stored as is, so later changes to it show here.
     */
    public Config setUrlServer(String... urlServer) {
        this.urlServer = urlServer;
        return this;
    }

    public String getDirectAddress() {
        return directAddress;
    }

    public Config setDirectAddress(String directAddress) {
        this.directAddress = directAddress;
        return this;
    }

    public String getCdnAddress() {
        return cdnAddress;
    }

    public Config setCdnAddress(String cdnAddress) {
        this.cdnAddress = cdnAddress;
        return this;
    }

    public boolean isGoldTheme() {
        return goldTheme;
    }

    public Config setGoldTheme(boolean goldTheme) {
        this.goldTheme = goldTheme;
        return this;
    }
}
