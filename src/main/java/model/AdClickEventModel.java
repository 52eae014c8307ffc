/*
 * Holds the four values of an ad click, fixed at construction, next to the caller's custom
 * properties, which the EventModel base keeps. The getters only hand the values back, and toString
 * prints them for logs.
 */
package model;

import org.json.JSONObject;

/**
 * The fields of an ad click event.
 */
public final class AdClickEventModel extends EventModel {

    private final String channel;
    private final String campaignId;
    private final int mediationPlatform;
    private final String mediationNetwork;

    /**
     * channel and campaignId are both Strings, so the compiler will not catch them passed in
     * swapped order. The customProperties object is stored by reference, so changes the caller
     * makes later show up in this model.
     */
    public AdClickEventModel(String channel, String campaignId, int mediationPlatform, String mediationNetwork, JSONObject customProperties) {
        super(customProperties);
        this.channel = channel;
        this.campaignId = campaignId;
        this.mediationPlatform = mediationPlatform;
        this.mediationNetwork = mediationNetwork;
    }

    public String getChannel() {
        return channel;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public int getMediationPlatform() {
        return mediationPlatform;
    }

    public String getMediationNetwork() {
        return mediationNetwork;
    }

    @Override
    public String toString() {
        return "AdClickEventModel{channel=" + channel
                + ", campaignId=" + campaignId
                + ", mediationPlatform=" + mediationPlatform
                + ", mediationNetwork=" + mediationNetwork
                + ", customProperties=" + getCustomProperties() + "}";
    }
}
