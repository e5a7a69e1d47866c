package app.repository

import app.api.AuthService
import app.api.NetworkResponseHandler
import app.api.NetworkResult
import logging.Logger
import tv.accedo.one.core.model.components.AuthenticationComponent

/**
 * Each page call turns any exception into a logged NetworkResult failure rather than letting it
 * reach the caller.
 */
class AuthUiRepository(
    private val responseHandler: NetworkResponseHandler,
    private val authService: AuthService
) {
    /**
     * Generate a LOGIN component used for displaying the login screen
     */
    suspend fun getLoginPage(): NetworkResult<AuthenticationComponent> {
        return try {
            // Wrapped in try so a failed login-page request becomes a handled result; the register
            // and forgot-password pages follow the same pattern.
            responseHandler.success(authService.login())
        } catch (ex: Exception) {
            Logger.logException(ex)
            responseHandler.handleException(ex)
        }
    }

    /**
     * Generate a REGISTRATION component used for displaying the register screen
     */
    suspend fun getRegisterPage(): NetworkResult<AuthenticationComponent> {
        return try {
            responseHandler.success(authService.getRegistrationForm())
        } catch (ex: Exception) {
            Logger.logException(ex)
            responseHandler.handleException(ex)
        }
    }

    /**
     * Generate a FORGOT-PASSWORD component used for displaying the forgot-password screen
     */
    suspend fun getForgotPasswordPage(): NetworkResult<AuthenticationComponent> {
        return try {
            responseHandler.success(authService.forgotPassword())
        } catch (ex: Exception) {
            Logger.logException(ex)
            responseHandler.handleException(ex)
        }
    }
}
