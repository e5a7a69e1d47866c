// Stand-in for the Brightcove IMA plugin, which is not served: asks for the ad requests of each video; no ads are played here.
package com.brightcove.ima;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.view.BrightcoveVideoView;
import com.google.ads.interactivemedia.v3.api.AdError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * At each "didSetVideo" it sends "adsRequestForVideo" (with "video" and "useAdRules") for a
 * listener to answer through respond() with "adsRequests". An ad service cannot be had here, so
 * answered requests end in an "adError" (LOAD) and the content plays on.
 */
public class GoogleIMAComponent {
    private final EventEmitter eventEmitter;
    private final boolean useAdRules;

    private GoogleIMAComponent(Builder builder) {
        this.eventEmitter = builder.eventEmitter;
        this.useAdRules = builder.useAdRules;
        eventEmitter.on("didSetVideo", event -> {
            Map<String, Object> properties = new HashMap<>();
            properties.put("video", event.getProperties().get("video"));
            properties.put("useAdRules", useAdRules);
            eventEmitter.request("adsRequestForVideo", properties, this::onAdsRequests);
        });
    }

    private void onAdsRequests(Event response) {
        Object requests = response.getProperties().get("adsRequests");
        if (!(requests instanceof List) || ((List<?>) requests).isEmpty()) return;
        Map<String, Object> properties = new HashMap<>();
        properties.put("error", new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.UNKNOWN_ERROR,
                "No ad service in this build: " + ((List<?>) requests).size() + " ad request(s) not played"));
        eventEmitter.emit("adError", properties);
    }

    public static class Builder {
        private final EventEmitter eventEmitter;
        private boolean useAdRules;

        /**
         * The video view is ignored here, while the Brightcove IMA plugin uses it to show ads over
         * the content.
         */
        public Builder(BrightcoveVideoView videoView, EventEmitter eventEmitter) {
            this.eventEmitter = eventEmitter;
        }

        public Builder setUseAdRules(boolean useAdRules) {
            this.useAdRules = useAdRules;
            return this;
        }

        public GoogleIMAComponent build() {
            return new GoogleIMAComponent(this);
        }
    }
}
