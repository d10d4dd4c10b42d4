/*
 * Binds one recording to onToggle, so a click handler with no arguments calls it with that
 * recording.
 */
package kr.briladex.recorder.ui.screens

// ── items 콜백 서브 람다 ──────────────────────────────────────────────────────

internal class ManualUploadToggleRecording(
    private val onToggle: (RecordingFileUi) -> Unit,
    private val rec: RecordingFileUi,
) : () -> Unit {
    override fun invoke() = onToggle(rec)
}
