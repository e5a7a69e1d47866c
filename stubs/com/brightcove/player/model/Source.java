// Stand-in for the Brightcove player SDK, which is not served: one playable URL of a video.
package com.brightcove.player.model;

import java.util.HashMap;
import java.util.Map;

public class Source {
    private final String url;
    private final DeliveryType deliveryType;
    private final Map<String, Object> properties = new HashMap<>();

    public Source(String url, DeliveryType deliveryType) {
        this.url = url;
        this.deliveryType = deliveryType;
    }

    public String getUrl() {
        return url;
    }

    public DeliveryType getDeliveryType() {
        return deliveryType;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    /** The licence URL under "key_systems" / "com.widevine.alpha" / "license_url", or null. */
    public String getWidevineLicenseUrl() {
        Object keySystems = properties.get("key_systems");
        Object widevine = keySystems instanceof Map ? ((Map<?, ?>) keySystems).get("com.widevine.alpha") : null;
        Object url = widevine instanceof Map ? ((Map<?, ?>) widevine).get("license_url") : null;
        return url == null ? null : url.toString();
    }

    @Override
    public String toString() {
        return "Source(" + deliveryType + ", " + url + ")";
    }
}
