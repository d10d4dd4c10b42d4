/*
 * Keys a recording by its file's absolute path, which is unique per file.
 */
package kr.briladex.recorder.ui.screens

// ── items 키 람다 ─────────────────────────────────────────────────────────────

internal object ManualUploadPathKey : (RecordingFileUi) -> String {
    override fun invoke(it: RecordingFileUi) = it.file.absolutePath
}
