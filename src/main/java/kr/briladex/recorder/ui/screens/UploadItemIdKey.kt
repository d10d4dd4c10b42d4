/*
 * Key selector that uses each upload item's id as its key.
 */
package kr.briladex.recorder.ui.screens

private object UploadItemIdKey : (UploadItemUi) -> Any {
    override fun invoke(item: UploadItemUi): Any = item.id
}
