// Stand-in for the Amazon Appstore licensing SDK, which is not served: the licence check, which here always refuses.
package com.amazon.device.drm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.drm.model.LicenseResponse;

/** No Appstore can vouch for this build, so every check is answered NOT_LICENSED, on the main thread. */
public final class LicensingService {
    private LicensingService() {
    }

    public static void verifyLicense(Context context, final LicensingListener listener) {
        // The context argument is not used here, while the Appstore SDK uses it to ask the
        // installed Appstore for the licence.
        new Handler(Looper.getMainLooper()).post(() -> listener.onLicenseCommandResponse(new LicenseResponse()));
    }
}
