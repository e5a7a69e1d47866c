/*
 * Gives any AndroidViewModel an application property typed as Application.
 */
package app.ui.style

import android.app.Application

import androidx.lifecycle.AndroidViewModel

val AndroidViewModel.application: Application get() = getApplication<Application>()
