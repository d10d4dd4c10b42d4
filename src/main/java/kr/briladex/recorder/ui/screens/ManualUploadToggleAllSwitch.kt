/*
 * Switch variant of the select-all toggle; it forwards the switch's new value as is instead of
 * negating allSelected.
 */
package kr.briladex.recorder.ui.screens

internal class ManualUploadToggleAllSwitch(
    private val onToggleAllShown: (List<RecordingFileUi>, Boolean) -> Unit,
    private val shown: List<RecordingFileUi>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) = onToggleAllShown(shown, it)
}
