/*
 * Immutable snapshot of a player's title, loading or error status, playback flag and millisecond
 * position and duration.
 */
package kr.briladex.recorder.ui.screens

data class AudioPlayerState(
    val title: String,
    val subtitle: String?,
    val isLoading: Boolean,
    val error: String? = null,
    val isPlaying: Boolean = false,
    val positionMs: Int = 0,
    val durationMs: Int = 0,
)
