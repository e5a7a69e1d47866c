/*
 * Enumerates the kinds that network failures are reported as, with NO_CODE and OTHER beside the
 * specific HTTP and connection cases.
 */
package tv.accedo.one.core.network

/**
 * Failure kinds that NetworkResponseHandler maps exceptions and HTTP answers to.
 */
enum class NetworkErrorCodes {
    NO_CODE,
    NO_CONNECTION,
    TIMEOUT,
    SERVER_ERROR,
    NOT_FOUND,
    DEVICE_CONCURRENCY,
    GEO_BLOCKED,
    AUTHENTICATION_REQUIRED,
    ENTITLEMENT_REQUIRED,
    PRECONDITION_FAILED,
    OTHER,
}
