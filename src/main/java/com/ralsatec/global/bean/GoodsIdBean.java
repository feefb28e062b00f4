/*
 * Plain holder that pairs the store's product id with the game's own id for the same goods, so
 * either can be looked up from the other; both start null.
 */
package com.ralsatec.global.bean;

/**
 * A goods as the store knows it (googleGoodsId) and as the game knows it (gameGoodsId).
 */
public class GoodsIdBean {
    private String googleGoodsId;
    private String gameGoodsId;

    public String getGoogleGoodsId() {
        return googleGoodsId;
    }

    public void setGoogleGoodsId(String googleGoodsId) {
        this.googleGoodsId = googleGoodsId;
    }

    public String getGameGoodsId() {
        return gameGoodsId;
    }

    public void setGameGoodsId(String gameGoodsId) {
        this.gameGoodsId = gameGoodsId;
    }
}
