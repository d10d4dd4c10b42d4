/*
 * Switch variant that ignores the new checked value and just calls onToggle with rec.
 */
package kr.briladex.recorder.ui.screens

internal class ManualUploadToggleRecordingSwitch(
    private val onToggle: (RecordingFileUi) -> Unit,
    private val rec: RecordingFileUi,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) = onToggle(rec)
}
