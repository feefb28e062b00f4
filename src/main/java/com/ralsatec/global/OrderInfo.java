/*
 * Mutable order record with chained setters. It can travel between components as a Parcelable and
 * be sent to the server as JSON. writeToParcel and the Parcel constructor must list the fields in
 * the same order and types, since a Parcel carries no field names. buildJson maps each field to a
 * key of the same name.
 */
package com.ralsatec.global;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's order for a purchase: what is bought, for which role, and where the game's server
 * hears of the payment. HgActivity passes it to the pay screens as the "data" extra.
 */
public class OrderInfo implements Parcelable {
    private String goodsId;
    private String cpOrder;
    private String customMsg;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    private String callbackUrl;
    private String gameUserId;
    /** 1 when the purchase may use a store promotion. */
    private int promotionApplicable;

    /**
     * Fields start null, and promotionApplicable starts at 0, until set.
     */
    public OrderInfo() {
    }

    /**
     * Reads the nine strings and then the int in exactly writeToParcel's order; a new field must
     * be added at the same position in both methods.
     */
    protected OrderInfo(Parcel in) {
        goodsId = in.readString();
        cpOrder = in.readString();
        customMsg = in.readString();
        roleId = in.readString();
        roleName = in.readString();
        serverId = in.readString();
        serverName = in.readString();
        callbackUrl = in.readString();
        gameUserId = in.readString();
        promotionApplicable = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings survive the round trip, since writeString and readString carry null.
        dest.writeString(goodsId);
        dest.writeString(cpOrder);
        dest.writeString(customMsg);
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeString(serverId);
        dest.writeString(serverName);
        dest.writeString(callbackUrl);
        dest.writeString(gameUserId);
        dest.writeInt(promotionApplicable);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so this returns 0.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild the object when the Intent extra is read.
     */
    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };

    /**
     * The order under the same keys as the order request's parameters.
     */
    public JSONObject buildJson() throws JSONException {
        // org.json's put with a null value removes the key, so unset string fields are left out of
        // the JSON; promotionApplicable is always present.
        JSONObject json = new JSONObject();
        json.put("goodsId", goodsId);
        json.put("cpOrder", cpOrder);
        json.put("customMsg", customMsg);
        json.put("roleId", roleId);
        json.put("roleName", roleName);
        json.put("serverId", serverId);
        json.put("serverName", serverName);
        json.put("callbackUrl", callbackUrl);
        json.put("gameUserId", gameUserId);
        json.put("promotionApplicable", promotionApplicable);
        return json;
    }

    public String getGoodsId() {
        return goodsId;
    }

    /**
     * Setters return this, so a whole order can be built in one chained expression.
     */
    public OrderInfo setGoodsId(String goodsId) {
        this.goodsId = goodsId;
        return this;
    }

    public String getCpOrder() {
        return cpOrder;
    }

    public OrderInfo setCpOrder(String cpOrder) {
        this.cpOrder = cpOrder;
        return this;
    }

    public String getCustomMsg() {
        return customMsg;
    }

    public OrderInfo setCustomMsg(String customMsg) {
        this.customMsg = customMsg;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public OrderInfo setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public OrderInfo setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public OrderInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public OrderInfo setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public OrderInfo setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
        return this;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public OrderInfo setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
        return this;
    }

    public int getPromotionApplicable() {
        return promotionApplicable;
    }

    public OrderInfo setPromotionApplicable(int promotionApplicable) {
        this.promotionApplicable = promotionApplicable;
        return this;
    }
}
