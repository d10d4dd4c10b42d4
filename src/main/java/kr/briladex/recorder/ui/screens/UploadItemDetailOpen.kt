/*
 * Click action that puts its captured upload item into the shared detail state, replacing any
 * earlier selection.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.runtime.MutableState

internal class UploadItemDetailOpen(
    private val item: UploadItemUi,
    private val detail: MutableState<UploadItemUi?>,
) : () -> Unit {
    override fun invoke() {
        detail.value = item
    }
}
