/*
 * Holds the values of one ad impression, each set once in the constructor and final, with the
 * custom properties kept by the EventModel base. Getters return them unchanged, and toString lists
 * every field, custom properties last, for logging.
 */
package model;

import org.json.JSONObject;

/**
 * The fields of an ad impression event.
 */
public final class AdImpEventModel extends EventModel {

    private final String adType;
    private final String channel;
    private final int mediationPlatform;
    private final String mediationNetwork;
    private final String campaignId;
    private final double ecpm;
    private final String currency;
    private final boolean returnedEcpm;

    /**
     * Five parameters are Strings (adType, channel, mediationNetwork, campaignId, currency), so
     * arguments passed in the wrong order still compile. channel comes second here but first in
     * AdClickEventModel's constructor.
     */
    public AdImpEventModel(String adType, String channel, int mediationPlatform, String mediationNetwork, String campaignId, double ecpm, String currency, boolean returnedEcpm, JSONObject customProperties) {
        super(customProperties);
        this.adType = adType;
        this.channel = channel;
        this.mediationPlatform = mediationPlatform;
        this.mediationNetwork = mediationNetwork;
        this.campaignId = campaignId;
        this.ecpm = ecpm;
        this.currency = currency;
        this.returnedEcpm = returnedEcpm;
    }

    public String getAdType() {
        return adType;
    }

    public String getChannel() {
        return channel;
    }

    public int getMediationPlatform() {
        return mediationPlatform;
    }

    public String getMediationNetwork() {
        return mediationNetwork;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public double getEcpm() {
        return ecpm;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isReturnedEcpm() {
        return returnedEcpm;
    }

    @Override
    public String toString() {
        // ecpm prints through Double.toString, so 1.5 shows as "1.5" and 2 as "2.0". A null String
        // field or null custom properties shows as "null".
        return "AdImpEventModel{adType=" + adType
                + ", channel=" + channel
                + ", mediationPlatform=" + mediationPlatform
                + ", mediationNetwork=" + mediationNetwork
                + ", campaignId=" + campaignId
                + ", ecpm=" + ecpm
                + ", currency=" + currency
                + ", returnedEcpm=" + returnedEcpm
                + ", customProperties=" + getCustomProperties() + "}";
    }
}
