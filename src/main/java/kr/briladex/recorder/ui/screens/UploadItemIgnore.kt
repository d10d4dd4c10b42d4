/*
 * Upload item callback that ignores the item and does nothing.
 */
package kr.briladex.recorder.ui.screens

private object UploadItemIgnore : (UploadItemUi) -> Unit {
    override fun invoke(item: UploadItemUi) {
        // no-op
    }
}
