/*
 * Full-screen dialog that pauses playback and lists the audio and subtitle tracks from a
 * TrackManager so the user can switch between them. When the view is created, the current playing
 * state is stored and the player is paused. A coroutine then loads both track types and fills a
 * TrackAdapter for each non-empty list. Each adapter's selection is forwarded back to the
 * TrackManager. trackManager must be set before the view is created, and on dismiss playback
 * resumes only if it was playing at that point.
 */
package tv.accedo.one.playercontrols.one

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.extensions.ProgressBarUtils
import app.extensions.ViewUtils
import com.farmjournalradio.my.farm.radio.R
import com.google.android.exoplayer2.C
import databinding.TrackSelectorBinding
import kotlinx.coroutines.launch
import tv.accedo.one.core.databinding.DefaultBindingElement

internal class TrackSelectorDialogFragment : DialogFragment() {

    /**
     * Valid only between onCreateView and onDestroyView; it is cleared afterwards so the fragment
     * does not keep the destroyed view tree.
     */
    var binding: TrackSelectorBinding? = null

    private val subtitleLabel = DefaultBindingElement.translate(key = "player.cc.subtitles", fallback = "Subtitles")
    private val audioLabel = DefaultBindingElement.translate(key = "player.audio.audio", fallback = "Audio")

    var trackManager: TrackManager? = null
    /**
     * Set in onViewCreated from the player's playing state and read in onDismiss.
     */
    var resumeOnDismiss = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val newBinding = TrackSelectorBinding.inflate(inflater, container, false)
        binding = newBinding
        return newBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (resumeOnDismiss) {
            trackManager?.player?.start()
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

            val backgroundColor = ViewUtils.getThemeColor(window.context, R.color.dialogOverlayBackground)
            val colorDrawable = ColorDrawable(backgroundColor).apply {
                // Alpha is on the 0 to 255 scale, so 230 leaves the overlay about 90% opaque.
                alpha = 230
            }
            window.setBackgroundDrawable(colorDrawable)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a binding or a track manager, setup stops here: the player is not paused and the
        // progress bar stays visible.
        val binding = binding ?: return
        val tm = trackManager ?: return

        binding.progressBar.apply {
            val progressColor = ViewUtils.getViewColor(this, R.color.videoPlayerAccent)
            val colorState = ColorStateList.valueOf(progressColor)
            progressTintList = colorState
            secondaryProgressTintList = colorState
            indeterminateTintList = colorState
            with(ProgressBarUtils) { applyLoadingSpinnerTint() }
        }

        isCancelable = true
        // Pause playback while the dialog is shown; it is resumed on dismiss if it was playing
        resumeOnDismiss = tm.player?.isPlaying ?: false
        tm.player?.pause()
        // Runs in the fragment's lifecycle scope, so the work is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch {
            // Load the tracks
            val audioTracks = tm.getTracks(C.TRACK_TYPE_AUDIO)
            val textTracks = tm.getTracks(C.TRACK_TYPE_TEXT)
            // An empty track type hides both its title and its list instead of showing an empty
            // section.
            if (audioTracks.isEmpty()) {
                binding.audioTitle.isVisible = false
                binding.audioRecyclerView.isVisible = false
            } else {
                binding.audioTitle.text = audioLabel
                val selectedTrack = tm.getSelectedTrack(C.TRACK_TYPE_AUDIO)
                binding.audioRecyclerView.apply {
                    layoutManager = LinearLayoutManager(this@TrackSelectorDialogFragment.context)

                    val adapter = TrackAdapter(requireContext(), audioTracks)
                    // The initial selection is set before observing. LiveData delivers the latest
                    // value once the fragment is started, so selectTrack is also called for the
                    // track that is already selected.
                    adapter.selectPosition(selectedTrack)
                    adapter.selected.observe(this@TrackSelectorDialogFragment) {
                        // Handle the selection
                        val trackFormat = adapter.getTrackFormat(it)
                        // The adapter position is mapped to the format's own index, which is what
                        // the TrackManager takes.
                        tm.selectTrack(C.TRACK_TYPE_AUDIO, trackFormat.index)
                    }

                    this.adapter = adapter
                }
            }

            if (textTracks.isEmpty()) {
                binding.subtitleTitle.isVisible = false
                binding.subtitleRecyclerView.isVisible = false
            } else {
                binding.subtitleTitle.text = subtitleLabel
                val selectedTrack = tm.getSelectedTrack(C.TRACK_TYPE_TEXT)
                binding.subtitleRecyclerView.apply {
                    layoutManager = LinearLayoutManager(this@TrackSelectorDialogFragment.context)

                    val adapter = TrackAdapter(requireContext(), textTracks)
                    // Same preselect-then-observe order as the audio list, so the current subtitle
                    // track is also sent back once.
                    adapter.selectPosition(selectedTrack)
                    adapter.selected.observe(this@TrackSelectorDialogFragment) {
                        // Handle the selection
                        val trackFormat = adapter.getTrackFormat(it)
                        tm.selectTrack(C.TRACK_TYPE_TEXT, trackFormat.index)
                    }
                    this.adapter = adapter
                }
            }

            if (ViewUtils.isTelevision(requireContext())) {
                // Posting waits until the lists have laid out their rows, because childCount is
                // zero before layout.
                view.post {
                    // Focus the first list that has items
                    val focusView = when {
                        // Audio is preferred; subtitles get focus only when the audio list has no
                        // laid-out rows, and if neither has any, focus is left unchanged.
                        binding.audioRecyclerView.childCount != 0 -> binding.audioRecyclerView
                        binding.subtitleRecyclerView.childCount != 0 -> binding.subtitleRecyclerView
                        else -> return@post
                    }
                    focusView.requestFocus()
                }
            }

            // The spinner is hidden only after both sections have been filled.
            binding.progressBar.isGone = true
        }
    }
}
