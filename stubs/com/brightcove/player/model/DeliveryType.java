// Stand-in for the Brightcove player SDK, which is not served: how a source is delivered.
package com.brightcove.player.model;

public enum DeliveryType {
    DASH, HLS, MP4, UNKNOWN
}
