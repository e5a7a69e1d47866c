/*
 * Carries a NetworkErrorCodes value alongside a possibly null underlying cause.
 */
package app.api

import tv.accedo.one.core.network.NetworkErrorCodes

class NetworkException(val code: NetworkErrorCodes, reason: Throwable?) : Exception(reason)
