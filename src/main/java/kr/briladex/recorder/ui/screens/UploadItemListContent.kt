/*
 * Draws one upload-list row for an index: it looks up the item, passes UploadRow three click
 * actions and adds a divider below the row. Each action is remembered keyed on the item and on any
 * callback it captures, so it is rebuilt only when one of those changes.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** items 블록 내부 content를 객체로 분리한 구현체. */
internal class UploadItemListContent(
    private val items: List<UploadItemUi>,
    private val onRetry: (UploadItemUi) -> Unit,
    private val onOpenDetail: (UploadItemUi) -> Unit,
    private val detail: MutableState<UploadItemUi?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside the bounds of items.
        val item = items[index]
        UploadRow(
            item,
            remember(item) { UploadItemDetailOpen(item, detail) },
            remember(onRetry, item) { UploadItemRetry(onRetry, item) },
            remember(onOpenDetail, item) { UploadItemOpenDetail(onOpenDetail, item) },
        )
        HorizontalDivider(color = MaterialTheme.colorScheme.outline)
    }
}
