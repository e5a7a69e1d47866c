// Stand-in for the Amazon Appstore licensing SDK, which is not served: a licence answer, always a refusal.
package com.amazon.device.drm.model;

public final class LicenseResponse {
    public enum RequestStatus {
        LICENSED, NOT_LICENSED, EXPIRED
    }

    /** The only answer this stand-in gives: not licensed. */
    public LicenseResponse() {
    }

    public RequestStatus getRequestStatus() {
        return RequestStatus.NOT_LICENSED;
    }

    @Override
    public String toString() {
        return "LicenseResponse(requestStatus=" + getRequestStatus() + ")";
    }
}
