/*
 * Shows a list of recording files that the user can pick for upload. It has a search box, a
 * select-all row for the filtered items, a bottom bar once anything is selected, and a progress
 * dialog that blocks the screen while uploading. Only the search text is held here. The caller
 * supplies the recordings, the set of selected absolute paths and the upload progress, and it
 * receives toggle and upload events through callbacks. The list is filtered with matches on each
 * recomposition, so the select-all state and the rows follow the current query.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kr.briladex.recorder.R
import kr.briladex.recorder.ui.components.EmptyState
import kr.briladex.recorder.ui.components.LoadingIndicator
import kr.briladex.recorder.ui.components.SearchField
import kr.briladex.recorder.ui.theme.Spacing

@Composable
fun ManualUploadScreen(
    recordings: List<RecordingFileUi>,
    selectedPaths: Set<String>,
    isLoading: Boolean,
    isUploading: Boolean,
    uploadCurrent: Int,
    uploadTotal: Int,
    onBack: () -> Unit,
    onToggle: (RecordingFileUi) -> Unit,
    onToggleAllShown: (List<RecordingFileUi>, selectAll: Boolean) -> Unit,
    onUpload: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The search text lives only in this composition and filters the list locally. The caller is
    // never told about it.
    var query by remember { mutableStateOf("") }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("수동업로드") },
                navigationIcon = { backNavigationIcon(onBack) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    navigationIconContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    titleContentColor = MaterialTheme.colorScheme.onSurface,
                ),
            )
        },
        bottomBar = {
            if (selectedPaths.isNotEmpty()) {
                // The bottom bar is composed only while at least one path is selected, so an empty
                // selection leaves no upload action on screen.
                Surface(
                    color = MaterialTheme.colorScheme.surface,
                    shadowElevation = 8.dp,
                ) {
                    selectionBar(
                        selectedCount = selectedPaths.size,
                        isUploading = isUploading,
                        onUpload = onUpload,
                    )
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        when {
            // Loading is checked before emptiness, so an empty list that is still loading shows
            // the indicator rather than the empty message.
            isLoading -> LoadingIndicator()
            recordings.isEmpty() -> Column(
                modifier = Modifier.fillMaxSize().padding(padding),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) { EmptyState(message = "업로드할 녹음 파일이 없습니다.") }
            else -> Column(Modifier.fillMaxSize().padding(padding)) {
                SearchField(
                    query = query,
                    onQueryChange = { query = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = Spacing.lg,
                            vertical = Spacing.sm,
                        ),
                )
                // Selection is keyed by absolute path, not by position in this filtered list.
                // Items hidden by the query stay selected and still count toward the total shown
                // beside the select-all row.
                val shown = recordings.filter { it.matches(query) }
                // The isNotEmpty check is needed because all() on an empty list returns true,
                // which would tick the box when nothing matches.
                val allSelected = shown.isNotEmpty() &&
                    shown.all { it.file.absolutePath in selectedPaths }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(enabled = shown.isNotEmpty()) {
                            // The row click inverts the current state. With 3 items shown and 2
                            // selected, allSelected is false, so it asks to select all 3. A second
                            // tap, with all 3 selected, asks to clear them. Only the shown items
                            // are passed, so hidden selections are left untouched.
                            onToggleAllShown(shown, !allSelected)
                        }
                        .padding(horizontal = Spacing.lg, vertical = Spacing.xs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The checkbox forwards the new checked value it receives, which is the same
                    // value the row click computes.
                    Checkbox(
                        checked = allSelected,
                        onCheckedChange = { onToggleAllShown(shown, it) },
                    )
                    Spacer(Modifier.width(Spacing.xs))
                    Text(text = "전체 선택", style = MaterialTheme.typography.bodyLarge)
                    // The weighted spacer takes the leftover width and pushes the selection count
                    // to the end of the row.
                    Spacer(Modifier.weight(1f))
                    if (selectedPaths.isNotEmpty()) {
                        Text(
                            text = "${selectedPaths.size}개 선택됨",
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                // This case covers recordings that exist but where none match the query. It uses
                // its own message, separate from the no-recordings case.
                if (shown.isEmpty()) {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start,
                    ) { EmptyState(message = stringResource(R.string.upload_search_empty)) }
                } else {
                    LazyColumn(Modifier.fillMaxSize()) {
                        // The absolute path is the item key, so the paths must be unique, because
                        // LazyColumn rejects duplicate keys.
                        items(shown, key = { it.file.absolutePath }) { rec ->
                            recordingRow(rec, rec.file.absolutePath in selectedPaths) { onToggle(rec) }
                            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                        }
                    }
                }
            }
        }
    }

    // The dialog ignores dismiss requests and disables back press and outside taps. It closes only
    // when the caller sets isUploading to false.
    if (isUploading) {
        Dialog(
            onDismissRequest = { },
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
            ),
        ) {
            Surface(shape = MaterialTheme.shapes.large, color = MaterialTheme.colorScheme.surface) {
                uploadProgressContent(uploadCurrent, uploadTotal)
            }
        }
    }
}

/** 검색 필터 — 앞뒤 공백을 뺀 검색어가 표시명에 (대소문자 무시) 포함되면 일치. 아니면 양쪽의 숫자만 비교. */
private fun RecordingFileUi.matches(query: String): Boolean {
    val q = query.trim()
    // A blank or whitespace-only query matches every recording.
    if (q.isEmpty()) return true
    val name = displayName.lowercase()
    if (name.contains(q.lowercase())) return true
    // 검색어와 표시명에서 숫자만 추출해 부분일치
    val digits = q.filter { it.isDigit() }
    // Example: the query "010-1234" is not found in the display name "Call 010 1234 5678". Its
    // digits "0101234" do occur within the name's digits "01012345678", so the recording matches.
    // A query with no digits skips this check and returns false.
    if (digits.isNotEmpty() && name.filter { it.isDigit() }.contains(digits)) return true
    return false
}
