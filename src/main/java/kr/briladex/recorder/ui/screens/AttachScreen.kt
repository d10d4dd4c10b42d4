/*
 * Draws a two-step form for attaching a communication to a customer. Every value and action comes
 * from the caller; only the visibility of the dialogs is kept locally. Step 0 picks a channel from
 * a fixed list and files, then calls onUpload. Any other step shows the optional AI note and
 * extracted text, date and time buttons, a memo, and Save. The dialogs turn picker results into
 * callbacks and leave formatting to the caller.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kr.briladex.recorder.ui.components.PrimaryButton
import kr.briladex.recorder.ui.components.SecondaryButton
import kr.briladex.recorder.ui.theme.Spacing

/**
 * This list sets the chip order. The current channel is compared against these exact strings, and
 * only "MEMO" may proceed without files.
 */
private val CHANNELS = listOf("KAKAO", "SMS", "EMAIL", "MEMO")

/**
 * 소통 첨부 — step 0: 채널·파일 선택 후 업로드, step 1: AI 분석 결과 확인, 일시·메모 입력 후 저장.
 * MEMO 채널은 파일 없이 다음 단계로 갈 수 있다.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AttachScreen(
    customerName: String,
    customerNumber: String,
    step: Int,
    channel: String,
    onChannel: (String) -> Unit,
    pickedFiles: List<String>,
    onPickFiles: () -> Unit,
    isBusy: Boolean,
    busyText: String,
    aiNote: String?,
    extractedText: String?,
    eventDate: String,
    eventTime: String,
    onDatePick: (Long) -> Unit,
    onTimePick: (Int, Int) -> Unit,
    memo: String,
    onMemo: (String) -> Unit,
    onUpload: () -> Unit,
    onSave: () -> Unit,
    onBack: () -> Unit,
) {
    // remember keeps the dialog flags across recompositions but not across configuration changes.
    var showDate by remember { mutableStateOf(false) }
    var showTime by remember { mutableStateOf(false) }

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = { Text("파일첨부") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "뒤로") }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(Spacing.lg),
            verticalArrangement = Arrangement.spacedBy(Spacing.md),
        ) {
            Text(customerName, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
            // The number line is hidden when blank or identical to the name, so the same text is
            // not shown twice.
            if (customerNumber.isNotBlank() && customerNumber != customerName) {
                Text(customerNumber, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Any step other than 0 shows the second form, so values above 1 behave like 1.
            if (step == 0) {
                Label("채널")
                Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                    CHANNELS.forEach { c ->
                        FilterChip(selected = c == channel, onClick = { onChannel(c) }, label = { Text(channelLabel(c)) })
                    }
                }
                Label("파일")
                SecondaryButton("파일 선택", onPickFiles)
                // With no files, the hint depends on the channel, since MEMO may proceed without a
                // file.
                if (pickedFiles.isEmpty()) {
                    Text(
                        if (channel == "MEMO") "메모는 파일 없이 작성할 수 있습니다." else "선택된 파일이 없습니다.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                pickedFiles.forEach { Text("📎 $it", style = MaterialTheme.typography.bodyMedium) }
                // With no files the button says "next" and is enabled only for MEMO; with files it
                // says "upload" for any channel. Both call onUpload and are disabled while busy.
                PrimaryButton(
                    text = if (pickedFiles.isEmpty()) "다음" else "업로드",
                    onClick = onUpload,
                    enabled = !isBusy && (channel == "MEMO" || pickedFiles.isNotEmpty()),
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                // The AI note and extracted text appear only when non-null; an empty string still
                // shows its heading.
                aiNote?.let {
                    Label("AI 분석")
                    Surface(
                        Modifier.fillMaxWidth(),
                        shape = MaterialTheme.shapes.medium,
                        color = MaterialTheme.colorScheme.primary.copy(alpha = 0.10f),
                    ) {
                        Text(it, Modifier.padding(Spacing.md), style = MaterialTheme.typography.bodyLarge)
                    }
                }
                extractedText?.let {
                    Label("추출된 텍스트")
                    Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface)
                }
                Label("일시")
                Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                    // The buttons show eventDate and eventTime exactly as given, so the caller's
                    // formatting becomes the label.
                    SecondaryButton(eventDate, { showDate = true })
                    SecondaryButton(eventTime, { showTime = true })
                }
                OutlinedTextField(
                    value = memo,
                    onValueChange = onMemo,
                    label = { Text("메모") },
                    minLines = 3,
                    modifier = Modifier.fillMaxWidth(),
                )
                PrimaryButton(text = "저장", onClick = onSave, enabled = !isBusy, modifier = Modifier.fillMaxWidth())
            }
            // The progress row appears under either step while busy, with the caller's busyText.
            if (isBusy) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.width(Spacing.sm))
                    Text(busyText, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
    }

    if (showDate) {
        // 피커는 UTC 자정 millis 를 주고받는다.
        val utc = remember { SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") } }
        // eventDate is parsed as yyyy-MM-dd in UTC, so the picker highlights that calendar day;
        // unparseable text gives null and nothing is preselected. The block leaves composition
        // when closed, so each opening starts again from the current eventDate.
        val state = rememberDatePickerState(initialSelectedDateMillis = runCatching { utc.parse(eventDate)?.time }.getOrNull())
        // If no day is selected, confirm only closes the dialog and does not call onDatePick.
        DatePickerDialog(
            onDismissRequest = { showDate = false },
            confirmButton = {
                TextButton(onClick = {
                    state.selectedDateMillis?.let(onDatePick)
                    showDate = false
                }) { Text("확인") }
            },
            dismissButton = { TextButton(onClick = { showDate = false }) { Text("취소") } },
        ) { DatePicker(state) }
    }
    if (showTime) {
        // Splits on the colon, so "09:30" starts the picker at 9 and 30; missing or non-numeric
        // parts start at 0.
        val parts = eventTime.split(":")
        // In 24-hour mode, onTimePick receives hours in the range 0 to 23 directly.
        val state = rememberTimePickerState(
            initialHour = parts.getOrNull(0)?.toIntOrNull() ?: 0,
            initialMinute = parts.getOrNull(1)?.toIntOrNull() ?: 0,
            is24Hour = true,
        )
        // Confirm always reports the picker's current hour and minute, even when they are
        // unchanged.
        AlertDialog(
            onDismissRequest = { showTime = false },
            confirmButton = {
                TextButton(onClick = {
                    onTimePick(state.hour, state.minute)
                    showTime = false
                }) { Text("확인") }
            },
            dismissButton = { TextButton(onClick = { showTime = false }) { Text("취소") } },
            text = { TimePicker(state) },
        )
    }
}

/**
 * Draws a section heading in the primary color and labelLarge style above each group of fields.
 */
@Composable
private fun Label(text: String) {
    Text(text, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge)
}
