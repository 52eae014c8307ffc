/*
 * Holds one order's id, revenue, goods type, channel and region with the custom properties, each
 * final and set once in the constructor.
 */
package model;

import org.json.JSONObject;

/**
 * The fields of an order event.
 */
public final class OrderEventModel extends EventModel {

    private final String orderId;
    private final double revenue;
    private final String goodsType;
    private final String channel;
    private final String region;

    /**
     * Nothing is validated: revenue may be negative, zero or NaN, and any String may be null.
     */
    public OrderEventModel(String orderId, double revenue, String goodsType, String channel, String region, JSONObject customProperties) {
        super(customProperties);
        this.orderId = orderId;
        this.revenue = revenue;
        this.goodsType = goodsType;
        this.channel = channel;
        this.region = region;
    }

    public String getOrderId() {
        return orderId;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public String getChannel() {
        return channel;
    }

    public String getRegion() {
        return region;
    }

    @Override
    public String toString() {
        // revenue prints through Double.toString, so 19.9 shows as "19.9", 20 as "20.0" and
        // 10000000 as "1.0E7".
        return "OrderEventModel{orderId=" + orderId
                + ", revenue=" + revenue
                + ", goodsType=" + goodsType
                + ", channel=" + channel
                + ", region=" + region
                + ", customProperties=" + getCustomProperties() + "}";
    }
}
