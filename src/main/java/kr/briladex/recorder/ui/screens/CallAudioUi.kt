/*
 * Playback status for call audio, starting as loading with zero position and duration.
 */
package kr.briladex.recorder.ui.screens

data class CallAudioUi(
    val loading: Boolean = true,
    val error: String? = null,
    val isPlaying: Boolean = false,
    val positionMs: Int = 0,
    val durationMs: Int = 0,
)
