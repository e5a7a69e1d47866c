// Stand-in for the Amazon Appstore licensing SDK, which is not served: hears the answer to a licence check.
package com.amazon.device.drm;

import com.amazon.device.drm.model.LicenseResponse;

public interface LicensingListener {
    void onLicenseCommandResponse(LicenseResponse response);
}
