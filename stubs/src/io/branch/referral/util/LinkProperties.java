// Stand-in for the Branch deep-linking SDK (not rebuilt): the properties of a link to share,
// kept only so that the callers' chained calls work.
package io.branch.referral.util;

import java.util.HashMap;
import java.util.Map;

public class LinkProperties {

    private String channel;
    private String campaign;
    private String feature;
    private final Map<String, String> controlParams = new HashMap<String, String>();

    public LinkProperties setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public LinkProperties setCampaign(String campaign) {
        this.campaign = campaign;
        return this;
    }

    public LinkProperties setFeature(String feature) {
        this.feature = feature;
        return this;
    }

    public LinkProperties addControlParameter(String key, String value) {
        controlParams.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "channel=" + channel + " campaign=" + campaign + " feature=" + feature + " " + controlParams;
    }
}
