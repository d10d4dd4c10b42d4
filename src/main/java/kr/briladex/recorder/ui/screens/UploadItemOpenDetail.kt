/*
 * Click action that passes its captured upload item to the open-detail callback.
 */
package kr.briladex.recorder.ui.screens

internal class UploadItemOpenDetail(
    private val onOpenDetail: (UploadItemUi) -> Unit,
    private val item: UploadItemUi,
) : () -> Unit {
    override fun invoke() {
        onOpenDetail(item)
    }
}
