/*
 * Calls back with the shown list and the negation of allSelected: when allSelected is true it
 * sends false, otherwise true.
 */
package kr.briladex.recorder.ui.screens

// ── 리스트 본문 서브 람다 ─────────────────────────────────────────────────────

internal class ManualUploadToggleAll(
    private val onToggleAllShown: (List<RecordingFileUi>, Boolean) -> Unit,
    private val shown: List<RecordingFileUi>,
    private val allSelected: Boolean,
) : () -> Unit {
    override fun invoke() = onToggleAllShown(shown, !allSelected)
}
