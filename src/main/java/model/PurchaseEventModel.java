/*
 * Holds the nine values of an in-app purchase with the custom properties held by EventModel, each
 * final and fixed in the constructor. The getters return them unchanged, and toString prints every
 * one for logs.
 */
package model;

import org.json.JSONObject;

/**
 * The fields of an in-app purchase event.
 */
public final class PurchaseEventModel extends EventModel {

    private final String transactionId;
    private final double revenue;
    private final String goodsName;
    private final String channel;
    private final String region;
    private final String currency;
    private final int goodsNumber;
    private final int inAppPurchase;
    private final String goodsId;

    /**
     * Six value parameters are Strings and two are ints (goodsNumber, inAppPurchase), so swapping
     * two of the same type still compiles. Neither amounts nor strings are checked, so zero,
     * negative or null values are kept as given.
     */
    public PurchaseEventModel(String transactionId, double revenue, String goodsName, String channel, String region, String currency, int goodsNumber, int inAppPurchase, String goodsId, JSONObject customProperties) {
        super(customProperties);
        this.transactionId = transactionId;
        this.revenue = revenue;
        this.goodsName = goodsName;
        this.channel = channel;
        this.region = region;
        this.currency = currency;
        this.goodsNumber = goodsNumber;
        this.inAppPurchase = inAppPurchase;
        this.goodsId = goodsId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getChannel() {
        return channel;
    }

    public String getRegion() {
        return region;
    }

    public String getCurrency() {
        return currency;
    }

    public int getGoodsNumber() {
        return goodsNumber;
    }

    public int getInAppPurchase() {
        return inAppPurchase;
    }

    public String getGoodsId() {
        return goodsId;
    }

    @Override
    public String toString() {
        // revenue prints through Double.toString, so 4.99 shows as "4.99" and 5 as "5.0", while
        // the ints print as plain digits.
        return "PurchaseEventModel{transactionId=" + transactionId
                + ", revenue=" + revenue
                + ", goodsName=" + goodsName
                + ", channel=" + channel
                + ", region=" + region
                + ", currency=" + currency
                + ", goodsNumber=" + goodsNumber
                + ", inAppPurchase=" + inAppPurchase
                + ", goodsId=" + goodsId
                + ", customProperties=" + getCustomProperties() + "}";
    }
}
