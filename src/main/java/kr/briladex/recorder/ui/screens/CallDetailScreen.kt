/*
 * Shows the detail view of one recorded call: a compact info header, an audio playback bar, the
 * transcript as speaker bubbles, and a parsed summary, all in one scrollable LazyColumn. The
 * screen keeps no playback or transcript state of its own. Everything arrives as parameters, and
 * every user action goes back out through a callback, so the caller handles seeking, speaker
 * swapping and saving corrections. The only local state is the list scroll position and the word
 * picked for correction, which opens WordCorrectionDialog. SegmentBubble turns a long press into a
 * character offset through the text layout and passes it to wordAt to pick out the word.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.input.pointer.pointerInput
import kotlinx.coroutines.launch
import kr.briladex.recorder.ui.theme.BriladexTheme
import kr.briladex.recorder.ui.theme.Spacing

/** 통화 상세 — 정보 헤더, 오디오 재생 바, 대화 말풍선(탭=재생 이동, 길게 누름=단어 정정), 요약. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CallDetailScreen(
    typeLabel: String,
    dateText: String,
    contact: String,
    custName: String,
    durationText: String,
    loading: Boolean,
    processing: Boolean,
    segments: List<CallSegment>,
    plainTranscript: String,
    currentSegment: Int,
    summary: String,
    audio: CallAudioUi,
    onPlayPause: () -> Unit,
    onSeek: (Int) -> Unit,
    onSeekSegment: (Int) -> Unit,
    onRegisterCorrection: (String, String, Boolean) -> Unit,
    onSwapSpeakers: () -> Unit,
    onBack: () -> Unit,
) {
    val listState = androidx.compose.foundation.lazy.rememberLazyListState()
    val scope = rememberCoroutineScope()
    // Runs again whenever the highlighted index changes and scrolls that bubble to the top; the +1
    // skips the "대화" label at item 0, so segment 2 is list item 3. An index outside segments, such
    // as -1, does no scrolling. Any exception thrown by the scroll is caught by runCatching and
    // does not escape the effect.
    LaunchedEffect(currentSegment) {
        if (currentSegment in segments.indices) runCatching { listState.animateScrollToItem(currentSegment + 1) }
    }
    /** Long-press 한 글자(음절)의 단어 정정 — "무슨" 오인식한 걸 단어째로 통째 교정. null이면 비표시. */
    var correctionWord by remember { mutableStateOf<String?>(null) }
    // 대화 라벨(0) + 세그먼트(없으면 원문 한 줄) 다음이 요약 라벨 위치
    val summaryLabelIndex = (if (segments.isNotEmpty()) segments.size else 1) + 1

    // Each top-bar action appears only when it has something to act on: the summary jump needs
    // non-blank summary text, and the speaker swap needs at least one segment.
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = { Text("통화 상세") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Text("<") }
                },
                actions = {
                    if (summary.isNotBlank()) {
                        // Scrolls to the summary label index computed above. With 3 segments the
                        // list is label 0, bubbles 1–3 and summary label 4; with no segments the
                        // plain transcript fills item 1, so the label is item 2. The launch is
                        // needed because animateScrollToItem suspends and a click handler is not a
                        // coroutine.
                        TextButton(onClick = { scope.launch { listState.animateScrollToItem(summaryLabelIndex) } }) {
                            Text("요약")
                        }
                    }
                    if (segments.isNotEmpty()) {
                        // The swap is left entirely to the caller; each bubble's side and color
                        // follow the isMe flag of the segments passed back in.
                        TextButton(onClick = onSwapSpeakers) { Text("화자 바꾸기") }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                ),
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // 컴팩트 정보 헤더 — 유형·일시·번호·통화시간.
            val info = listOf(dateText, contact, durationText)
                .filter { it.isNotBlank() }
                .joinToString("  ·  ")
            // The type label sits on its own line above. info joins only the non-blank values with
            // a middle dot, so a blank contact gives "date  ·  duration" with no empty gap.
            Column(
                Modifier.fillMaxWidth().padding(horizontal = Spacing.lg, vertical = Spacing.md),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(typeLabel, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
                Spacer(Modifier.height(Spacing.xs))
                Text(info, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Audio errors and loading are handled inside AudioBar, so the bar keeps the same
            // place whatever the audio state is.
            AudioBar(audio, onPlayPause, onSeek)
            // The tinted banner shows only while processing is true; it sits above the divider and
            // leaves the transcript below usable.
            if (processing) Surface(Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.primary.copy(alpha = 0.10f)) {
                Text("녹음 처리 중 — 안정되면 고품질로 정리됩니다", Modifier.padding(horizontal = Spacing.lg, vertical = Spacing.sm),
                    color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
            }
            HorizontalDivider(color = MaterialTheme.colorScheme.outline)
            // While loading, a centered spinner replaces the whole list, including the summary.
            if (loading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            } else {
                // Item order is fixed (label, transcript content, summary label, summary body,
                // bottom spacer), and both the auto-scroll and summaryLabelIndex depend on it.
                LazyColumn(Modifier.fillMaxSize(), state = listState) {
                    item { SectionLabel("대화") }
                    // With no segments, the whole plain transcript is one text item with no
                    // tap-to-seek and no long-press correction.
                    if (segments.isEmpty()) {
                        item {
                            Text(
                                plainTranscript,
                                Modifier.padding(horizontal = Spacing.lg, vertical = Spacing.sm),
                                color = MaterialTheme.colorScheme.onSurface,
                                style = MaterialTheme.typography.bodyLarge,
                            )
                        }
                    } else {
                        // Each bubble seeks by its segment's startMs, not by its index, and is
                        // highlighted when its index equals currentSegment. A long press only
                        // stores the word, which makes the dialog below appear.
                        items(segments.size) { i ->
                            SegmentBubble(
                                segment = segments[i],
                                custName = custName,
                                highlighted = i == currentSegment,
                                onTap = { onSeekSegment(segments[i].startMs) },
                                onWordLongPress = { word -> correctionWord = word },
                            )
                        }
                    }
                    // The summary label and body are added even when summary is blank; only the
                    // top-bar button hides in that case.
                    item { SectionLabel("요약") }
                    item {
                        Box(Modifier.padding(horizontal = Spacing.lg)) { SummaryView(summary) }
                    }
                    item { Spacer(Modifier.height(Spacing.lg)) }
                }
            }
        }
    }
    // The dialog sits outside the Scaffold and exists only while a word is selected. Setting
    // correctionWord to null on dismiss or after confirm removes it from composition.
    correctionWord?.let { w ->
        WordCorrectionDialog(
            initialFrom = w,
            onDismiss = { correctionWord = null },
            onConfirm = { from, to, global ->
                onRegisterCorrection(from, to, global)
                correctionWord = null
            },
        )
    }
}

/**
 * Heading used for both the conversation and summary sections; its Spacing.lg horizontal inset
 * matches the bubble rows.
 */
@Composable
private fun SectionLabel(text: String) {
    Text(
        text,
        Modifier.padding(horizontal = Spacing.lg, vertical = Spacing.sm),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.labelLarge,
    )
}

/** 음성 재생 바 — ▶/❚❚ + 시크바 + 분초 표시. 오류면 사유만, 불러오는 중이면 진행 표시. */
@Composable
private fun AudioBar(
    ui: CallAudioUi,
    onPlayPause: () -> Unit,
    onSeek: (Int) -> Unit,
) {
    Surface(Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.surface) {
        Column(Modifier.padding(horizontal = Spacing.lg, vertical = Spacing.sm)) {
            // Branches are checked in order, so an error message hides both the spinner and the
            // controls even if loading is also true.
            when {
                ui.error != null ->
                    Text(ui.error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                ui.loading ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                        Spacer(Modifier.width(Spacing.sm))
                        Text("음성 불러오는 중…", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                    }
                else ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        IconButton(onClick = onPlayPause) {
                            Text(if (ui.isPlaying) "❚❚" else "▶")
                        }
                        // A negative duration counts as zero. safeTotal keeps the slider range
                        // non-empty: with duration 0 the range is 0..1 and the position is clamped
                        // into it, while the time label still uses total and shows 0:00.
                        val total = ui.durationMs.coerceAtLeast(0)
                        val safeTotal = if (total > 0) total else 1
                        // onValueChange sends every drag value as whole milliseconds, truncated
                        // toward zero; the thumb moves only when a new positionMs comes back in
                        // ui.
                        Slider(
                            value = ui.positionMs.coerceIn(0, safeTotal).toFloat(),
                            onValueChange = { onSeek(it.toInt()) },
                            valueRange = 0f..safeTotal.toFloat(),
                            modifier = Modifier.weight(1f),
                        )
                        Spacer(Modifier.width(Spacing.sm))
                        Text(
                            "${fmtMs(ui.positionMs)} / ${fmtMs(total)}",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
            }
        }
    }
}

@Composable
private fun SegmentBubble(
    segment: CallSegment,
    custName: String,
    highlighted: Boolean,
    onTap: () -> Unit,
    onWordLongPress: (String) -> Unit,
) {
    // The speaker color sets both the name label and the 12%-alpha bubble tint; the highlight
    // border uses the separate warning color.
    val color = if (segment.isMe) MaterialTheme.colorScheme.primary else BriladexTheme.semantic.success
    // 말풍선형 화자 구분 — 내 말풍선은 오른쪽, 고객 말풍선은 왼쪽. 탭=재생 이동, 길게 누름=단어 정정.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = Spacing.lg, vertical = Spacing.xs),
        horizontalArrangement = if (segment.isMe) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The bubble column takes 86% of the row width, and the row's arrangement pushes it right
        // for my segments and left for the customer's.
        Column(
            Modifier.fillMaxWidth(0.86f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = if (segment.isMe) Alignment.End else Alignment.Start,
        ) {
            // A blank customer name falls back to the generic "고객" label.
            val speakerLabel = if (segment.isMe) "나" else custName.ifBlank { "고객" }
            Text(
                speakerLabel,
                modifier = Modifier.padding(horizontal = Spacing.xs, vertical = 1.dp),
                color = color,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium,
            )
            // 글자별 히트테스트: onTextLayout으로 받은 TextLayoutResult로 길게 눌린 좌표를 글자 오프셋으로 풀고,
            // 그 오프셋이 속한 단어만 넘긴다(wordAt). layoutResult는 텍스트가 바뀔 때만 초기화된다.
            var layoutResult by remember(segment.text) { mutableStateOf<TextLayoutResult?>(null) }
            Surface(
                shape = MaterialTheme.shapes.large,
                color = color.copy(alpha = 0.12f),
                border = if (highlighted) BorderStroke(2.dp, BriladexTheme.semantic.warning) else null,
            ) {
                // padding comes before pointerInput in the chain, so only presses on the text area
                // reach the detector, not on the bubble's inner padding. Press coordinates are
                // therefore relative to the text itself and match layoutResult.
                Text(
                    segment.text,
                    modifier = Modifier
                        .padding(horizontal = Spacing.md, vertical = Spacing.sm)
                        .pointerInput(segment.text) {
                            // One detector handles both gestures and restarts when the text
                            // changes, because pointerInput is keyed on it. A long press before
                            // the first layout arrives is ignored. An offset equal to the text
                            // length, from a press past the last character, fails the indices
                            // check and does nothing.
                            detectTapGestures(
                                onTap = { onTap() },
                                onLongPress = { offset ->
                                    val layout = layoutResult ?: return@detectTapGestures
                                    val charOffset = layout.getOffsetForPosition(offset)
                                    if (charOffset in segment.text.indices) {
                                        onWordLongPress(wordAt(segment.text, charOffset))
                                    }
                                },
                            )
                        },
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyLarge,
                    onTextLayout = { layoutResult = it },
                )
            }
        }
    }
}

/** 요약 텍스트를 줄 단위로 나눠 한줄요약·레이블 불릿·일반 본문으로 구분해 보여준다. */
@Composable
private fun SummaryView(text: String) {
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.md)) {
        // Each line is trimmed before matching, so indented prefixes still count, and blank lines
        // are dropped. The one-line-summary prefix is checked before the bullet prefix.
        text.split("\n").map { it.trim() }.filter { it.isNotBlank() }.forEach { line ->
            when {
                // 한줄요약 — 본문을 파랑 라운드 박스로 감싼 태그 스타일. (접두 제거해서 넣음)
                line.startsWith("한줄요약:") -> Surface(
                    Modifier.fillMaxWidth(),
                    shape = MaterialTheme.shapes.medium,
                    color = MaterialTheme.colorScheme.primary.copy(alpha = 0.10f),
                ) {
                    // "한줄요약: 배송 지연 문의" is shown as "배송 지연 문의": the prefix is removed, then the
                    // leftover space is trimmed.
                    Text(line.removePrefix("한줄요약:").trim(), Modifier.padding(Spacing.md),
                        color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleMedium)
                }
                // 불릿 — "· 레이블: 값" → 파랑 굵은 레이블 + 값. 레이블이 없으면 굵은 파랑 본문.
                line.startsWith("·") -> {
                    val body = line.removePrefix("·").trim()
                    // Splits at the first colon only, so "· 요청: 재발송: 오늘" gives the label "요청" and
                    // the value "재발송: 오늘". idx > 0 rejects a leading colon, so that line falls to
                    // the bold-body branch with its colon kept.
                    val idx = body.indexOf(":")
                    if (idx > 0) {
                        Text(
                            buildAnnotatedString {
                                withStyle(SpanStyle(color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)) {
                                    append(body.substring(0, idx).trim())
                                }
                                // Three spaces stand in for the removed colon between the label
                                // and the value.
                                append("   "); append(body.substring(idx + 1).trim())
                            },
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    } else {
                        Text(body, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.bodyLarge)
                    }
                }
                // 그 외 본문은 그대로 표시.
                else -> Text(line, color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyLarge)
            }
        }
    }
}

/** 단어 정정 등록 다이얼로그. `from`은 길게 누른 단어로 미리 채워지며 수정할 수 있고, `to`는 바꿀 단어,
 *  `global`은 적용 범위 — false(기본)=개인적용(나만), true=전체적용(전 사용자). */
@Composable
private fun WordCorrectionDialog(
    initialFrom: String,
    onDismiss: () -> Unit,
    onConfirm: (from: String, to: String, global: Boolean) -> Unit,
) {
    // These states are remembered without keys; they start fresh on each opening only because the
    // dialog leaves composition whenever it closes.
    var from by remember { mutableStateOf(initialFrom) }
    var to by remember { mutableStateOf("") }
    var global by remember { mutableStateOf(false) }
    // Confirm stays disabled until both fields are non-blank. The values are passed exactly as
    // typed, untrimmed, together with the scope flag.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onConfirm(from, to, global) },
                enabled = from.isNotBlank() && to.isNotBlank(),
            ) { Text("확인") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("취소") } },
        title = { Text("단어 정정") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(Spacing.md)) {
                OutlinedTextField(value = from, onValueChange = { from = it }, label = { Text("원본") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(value = to, onValueChange = { to = it }, label = { Text("교정") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                Text(
                    "적용 범위",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelLarge,
                )
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                    // Both radio buttons read the same Boolean, so exactly one of them is selected
                    // at any time.
                    RadioButton(selected = !global, onClick = { global = false })
                    Text("개인적용 (나만)", style = MaterialTheme.typography.bodyLarge)
                }
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                    RadioButton(selected = global, onClick = { global = true })
                    Text("전체적용 (전 사용자)", style = MaterialTheme.typography.bodyLarge)
                }
            }
        },
    )
}

/** offset 위치의 글자가 속한 단어(공백 경계)를 뽑아, 앞뒤의 공백과 구두점을 잘라내고 돌려준다. */
internal fun wordAt(s: String, offset: Int): String {
    // An empty string returns early because s.length - 1 would be -1, and coerceIn throws on the
    // empty range 0..-1.
    if (s.isEmpty()) return ""
    // Offsets out of range snap to the first or last character.
    val clamped = offset.coerceIn(0, s.length - 1)
    var start = clamped
    // start walks left to the character just after whitespace, and end walks right to the next
    // whitespace, exclusive. In "안녕하세요, 무슨 일", offset 8 gives "무슨". Offset 6, the space, keeps end
    // at 6 and so yields the preceding "안녕하세요,".
    while (start > 0 && !s[start - 1].isWhitespace()) start--
    var end = clamped
    while (end < s.length && !s[end].isWhitespace()) end++
    var word = s.substring(start, end)
    val punctuation = ".,!?…·:;\"'()[]{}~"
    // Only the two ends are trimmed, so "안녕하세요," becomes "안녕하세요" while marks inside the word stay.
    // A word made only of punctuation, or a whitespace offset at index 0, returns "".
    word = word.trim { it.isWhitespace() || it in punctuation }
    return word
}

private fun fmtMs(ms: Int): String {
    // A negative input shows 0:00, and seconds are truncated rather than rounded. Minutes are
    // never turned into hours, so 125000 ms gives "2:05" and 3725000 ms gives "62:05".
    val total = (ms.coerceAtLeast(0)) / 1000
    return "%d:%02d".format(total / 60, total % 60)
}
