/*
 * Carries the eleven String values of an attribution event plus the custom properties held by
 * EventModel. Each is set once in the constructor, the getters return them as given, and toString
 * lists them in declaration order for logs.
 */
package model;

import org.json.JSONObject;

/**
 * The fields of an attribution event reported by the app.
 */
public final class AttrEventModel extends EventModel {

    private final String deepLinkUrl;
    private final String referUrl;
    private final String channel;
    private final String campaignGroupName;
    private final String campaignGroupId;
    private final String campaignName;
    private final String campaignId;
    private final String adsetName;
    private final String adsetId;
    private final String creativeName;
    private final String creativeId;

    /**
     * All eleven value parameters are Strings, so the compiler cannot catch two passed in the
     * wrong order. Keep the order deepLinkUrl, referUrl, channel, then name before id for campaign
     * group, campaign, adset and creative. Nothing is checked, so null or empty values are stored
     * as they come.
     */
    public AttrEventModel(String deepLinkUrl, String referUrl, String channel, String campaignGroupName, String campaignGroupId, String campaignName, String campaignId, String adsetName, String adsetId, String creativeName, String creativeId, JSONObject customProperties) {
        super(customProperties);
        this.deepLinkUrl = deepLinkUrl;
        this.referUrl = referUrl;
        this.channel = channel;
        this.campaignGroupName = campaignGroupName;
        this.campaignGroupId = campaignGroupId;
        this.campaignName = campaignName;
        this.campaignId = campaignId;
        this.adsetName = adsetName;
        this.adsetId = adsetId;
        this.creativeName = creativeName;
        this.creativeId = creativeId;
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public String getReferUrl() {
        return referUrl;
    }

    public String getChannel() {
        return channel;
    }

    public String getCampaignGroupName() {
        return campaignGroupName;
    }

    public String getCampaignGroupId() {
        return campaignGroupId;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getAdsetName() {
        return adsetName;
    }

    public String getAdsetId() {
        return adsetId;
    }

    public String getCreativeName() {
        return creativeName;
    }

    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public String toString() {
        // Concatenation prints a null field as the text null. That reads the same as a field that
        // holds the string "null", so the log alone cannot tell the two apart.
        return "AttrEventModel{deepLinkUrl=" + deepLinkUrl
                + ", referUrl=" + referUrl
                + ", channel=" + channel
                + ", campaignGroupName=" + campaignGroupName
                + ", campaignGroupId=" + campaignGroupId
                + ", campaignName=" + campaignName
                + ", campaignId=" + campaignId
                + ", adsetName=" + adsetName
                + ", adsetId=" + adsetId
                + ", creativeName=" + creativeName
                + ", creativeId=" + creativeId
                + ", customProperties=" + getCustomProperties() + "}";
    }
}
