/*
 * Exposes a single shared LiveData, since the constructor is private; an observer that becomes
 * active receives the latest command posted.
 */
package voice

import androidx.lifecycle.MutableLiveData
import app.plugins.VoiceCommandPlugin

/**
 * Where a voice-command plugin posts each command it recognises; the player controls observe it
 * while they are attached.
 */
class VoiceCommandManager private constructor() : MutableLiveData<VoiceCommandPlugin.Command>() {
    companion object {
        val instance = VoiceCommandManager()
    }
}
