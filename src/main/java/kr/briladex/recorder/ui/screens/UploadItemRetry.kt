/*
 * Click action that passes its captured upload item to the retry callback.
 */
package kr.briladex.recorder.ui.screens

internal class UploadItemRetry(
    private val onRetry: (UploadItemUi) -> Unit,
    private val item: UploadItemUi,
) : () -> Unit {
    override fun invoke() {
        onRetry(item)
    }
}
