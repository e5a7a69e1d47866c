/*
 * Unchecked exception that carries an AuthenticationComponent's metadata.
 */
package app.repository

import tv.accedo.one.core.model.components.AuthenticationComponent

class AuthenticationException(
        val metadata : AuthenticationComponent.Metadata
) : RuntimeException()
