// Stand-in for the Brightcove player SDK, which is not served: extra rights-token settings for a licence request (none here).
package com.brightcove.player.drm;

public final class CustomerRightsTokenConfig {
    private CustomerRightsTokenConfig() {
    }

    public static CustomerRightsTokenConfig empty() {
        return new CustomerRightsTokenConfig();
    }
}
