/*
 * Passes the bound segment's start time in milliseconds to the seek callback.
 */
package kr.briladex.recorder.ui.screens

class SeekToSegmentAction(private val onSeekSegment: (Int) -> Unit, private val seg: CallSegment) {
    operator fun invoke() = onSeekSegment(seg.startMs)
}
