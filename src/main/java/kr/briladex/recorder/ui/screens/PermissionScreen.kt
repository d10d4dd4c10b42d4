/*
 * Builds the permission setup screen from a caller-supplied map of grant states. PermissionScreen
 * decides which cards to show and whether the finish button is enabled. PermissionRow renders one
 * card per item, with its title, description, optional hint, status chip and request button. The
 * screen keeps no state of its own: each tap is reported through onRequest or onComplete, and the
 * screen redraws only when the caller passes in a new states map. An item missing from the map is
 * treated as not granted everywhere.
 */
package kr.briladex.recorder.ui.screens

import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kr.briladex.recorder.R
import kr.briladex.recorder.ui.components.PrimaryButton
import kr.briladex.recorder.ui.components.SecondaryButton
import kr.briladex.recorder.ui.components.StatusChip
import kr.briladex.recorder.ui.components.StatusKind
import kr.briladex.recorder.ui.theme.BriladexTheme
import kr.briladex.recorder.ui.theme.Spacing

/** 선택(optional) 권한 — 미허용이어도 '권한 설정 완료'를 막지 않는다. */
internal val OPTIONAL_ITEMS = setOf(
    PermissionItem.CallRecording, PermissionItem.SamsungSleep,
    PermissionItem.CallScreening, PermissionItem.Overlay,
    PermissionItem.FullScreenIntent,
)

/** 앱이 직접 읽을 수 없어 확인 전용 스타일로 표시하는 권한. */
private val CONFIRM_STYLE_ITEMS = setOf(
    PermissionItem.CallRecording, PermissionItem.SamsungSleep,
)

/**
 * 권한 설정 화면.
 *
 * 선택 권한(`OPTIONAL_ITEMS`)은 미허용해도 완료 버튼을 막지 않으며,
 * 완료 버튼은 필수 권한이 모두 허용됐을 때만 활성된다.
 *
 * @param states    권한별 허용 여부 (PermissionItem → granted)
 * @param onRequest 권한별 요청 트리거
 * @param onComplete 완료 버튼 클릭 시 호출된다
 */
@Composable
fun PermissionScreen(
    states: Map<PermissionItem, Boolean>,
    onRequest: (PermissionItem) -> Unit,
    onComplete: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // 삼성 슬립모드는 Samsung 디바이스에서만 노출.
    val isSamsung = Build.MANUFACTURER.lowercase() == "samsung"
    // 필수 권한이 모두 허용됐을 때만 '권한 설정 완료'를 활성화한다(선택은 제외).
    val requiredGranted = PermissionItem.entries
        .filter { it !in OPTIONAL_ITEMS }
        .all { states[it] == true }
    // The background Surface fills the screen. The inner layout splits into a scrollable card list
    // and an action area pinned below it.
    Surface(modifier = modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // The outer Column stacks the weighted scroll area, the divider and the fixed action
        // column. Because of this, the finish button stays visible however many cards there are.
        Column(Modifier.fillMaxSize()) {
            // weight(1f) gives this column only the height left over after the divider and action
            // area, so verticalScroll has a bounded viewport. The padding comes after
            // verticalScroll, so it pads the scrolled content rather than the viewport.
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = Spacing.xl)
                    .padding(top = Spacing.xxl, bottom = Spacing.lg),
                verticalArrangement = Arrangement.spacedBy(Spacing.lg),
            ) {
                // 헤더
                Text(
                    stringResource(R.string.perm_title),
                    style = MaterialTheme.typography.headlineMedium,
                    color = MaterialTheme.colorScheme.onBackground,
                )
                // 서브
                Text(
                    stringResource(R.string.perm_subtitle),
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // 권한 카드
                PermissionItem.entries.forEach { item ->
                    // 삼성 슬립모드는 Samsung 디바이스에서만, 전체 화면 통화 알림은 Android 14+에서만 노출.
                    if ((item != PermissionItem.SamsungSleep || isSamsung) &&
                        (item != PermissionItem.FullScreenIntent || Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                    ) {
                        // 선택 권한은 미허용이어도 [권한 설정 완료]를 막지 않는다.
                        PermissionRow(
                            item = item,
                            granted = states[item] == true,
                            optional = item in OPTIONAL_ITEMS,
                            // 통화 녹음·삼성 슬립모드는 확인 전용 스타일로 표시한다.
                            confirmStyle = item in CONFIRM_STYLE_ITEMS,
                            onRequest = { onRequest(item) },
                        )
                    }
                }
            }
            // The divider marks the boundary between the scrolling cards and the fixed action
            // area.
            HorizontalDivider(color = MaterialTheme.colorScheme.outline)
            // 액션 — 완료 버튼 + 보조 텍스트
            // 필수 권한이 모두 허용될 때까지 비활성 — 설명용 보조 텍스트를 표시한다.
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(Spacing.xl),
                verticalArrangement = Arrangement.spacedBy(Spacing.sm),
            ) {
                // onComplete can only fire while requiredGranted is true. The required set is the
                // four items outside OPTIONAL_ITEMS: Notification, Battery, Phone and Storage. For
                // example, granting all four but leaving every optional item denied still enables
                // the button.
                PrimaryButton(
                    text = stringResource(R.string.perm_complete),
                    onClick = onComplete,
                    enabled = requiredGranted,
                )
                // The remaining-permissions note appears only while the button is disabled, so the
                // two always change together.
                if (!requiredGranted) {
                    Text(
                        stringResource(R.string.perm_remaining),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/**
 * 권한 카드 — 확인 전용 행은 허용 시 확인 칩만, 그 외 행은 허용/필요 칩을 표시한다.
 */
@Composable
private fun PermissionRow(
    item: PermissionItem,
    granted: Boolean,
    optional: Boolean = false,
    /**
     * 앱이 직접 읽을 수 없는 권한(통화 녹음·삼성 슬립모드)이면 true —
     * 허용으로 확정된 경우에만 확인 칩을 표시한다.
     */
    confirmStyle: Boolean = false,
    onRequest: () -> Unit,
) {
    // These when expressions have no else branch, so they must cover every PermissionItem. Adding
    // a new entry fails to compile here until it is given a title and description string.
    val title: String = stringResource(
        when (item) {
            PermissionItem.Notification -> R.string.perm_noti_title
            PermissionItem.Battery -> R.string.perm_battery_title
            PermissionItem.Overlay -> R.string.perm_overlay_title
            PermissionItem.CallScreening -> R.string.perm_screening_title
            PermissionItem.Phone -> R.string.perm_phone_title
            PermissionItem.Storage -> R.string.perm_storage_title
            PermissionItem.CallRecording -> R.string.perm_callrec_title
            PermissionItem.SamsungSleep -> R.string.perm_samsung_sleep_title
            PermissionItem.FullScreenIntent -> R.string.perm_fsi_title
        },
    )
    // The description is looked up the same way as the title, and it is shown under the title in
    // the text column.
    val desc: String = stringResource(
        when (item) {
            PermissionItem.Notification -> R.string.perm_noti_desc
            PermissionItem.Battery -> R.string.perm_battery_desc
            PermissionItem.Overlay -> R.string.perm_overlay_desc
            PermissionItem.CallScreening -> R.string.perm_screening_desc
            PermissionItem.Phone -> R.string.perm_phone_desc
            PermissionItem.Storage -> R.string.perm_storage_desc
            PermissionItem.CallRecording -> R.string.perm_callrec_desc
            PermissionItem.SamsungSleep -> R.string.perm_samsung_sleep_desc
            PermissionItem.FullScreenIntent -> R.string.perm_fsi_desc
        },
    )
    // 권한별 설정 방법 안내 (알림·오버레이·전화는 없음)
    val hint: String? = when (item) {
        // Storage, Battery, CallRecording, SamsungSleep, CallScreening and FullScreenIntent each
        // get a how-to hint. These are the only cards that render the extra hint text.
        PermissionItem.Storage ->
            stringResource(R.string.perm_storage_hint)
        PermissionItem.Battery ->
            stringResource(R.string.perm_battery_hint)
        PermissionItem.CallRecording ->
            stringResource(R.string.perm_callrec_hint)
        PermissionItem.SamsungSleep ->
            stringResource(R.string.perm_samsung_sleep_hint)
        PermissionItem.CallScreening ->
            stringResource(R.string.perm_screening_hint)
        PermissionItem.FullScreenIntent ->
            stringResource(R.string.perm_fsi_hint)
        // The remaining three items are listed explicitly, rather than with else, so the when
        // stays exhaustive. Their null hint means hint?.let draws nothing for them.
        PermissionItem.Notification, PermissionItem.Overlay, PermissionItem.Phone -> null
    }
    // Each card is a large-shaped surface with a 1dp outline border, holding the status row, the
    // optional hint and the request button.
    Surface(
        shape = MaterialTheme.shapes.large,
        color = MaterialTheme.colorScheme.surface,
        border = androidx.compose.foundation.BorderStroke(
            1.dp, MaterialTheme.colorScheme.outline,
        ),
    ) {
        Column(
            Modifier.padding(Spacing.lg),
            verticalArrangement = Arrangement.spacedBy(Spacing.md),
        ) {
            // The text column takes weight(1f), which pushes the status chip to the trailing edge.
            // The chip is vertically centred against the title and description block.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(Spacing.xs),
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            title,
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                        // Optional items get a small label next to the title. Their card still
                        // shows a Pending chip while not granted, but that does not block
                        // completion.
                        if (optional) {
                            Text(
                                "선택",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                    Text(
                        desc,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Confirm-style cards show no chip at all when not granted, instead of a Pending
                // chip. Only CallRecording and SamsungSleep are in CONFIRM_STYLE_ITEMS, so the
                // else branch below always means CallRecording.
                if (confirmStyle) {
                    // 확인 전용 — granted=true 면 확인 칩(Normal), granted=false 면 칩 없음.
                    if (granted) {
                        StatusChip(
                            status = StatusKind.Normal,
                            modifier = Modifier.padding(start = Spacing.sm),
                            label = stringResource(
                                if (item == PermissionItem.SamsungSleep) {
                                    R.string.perm_samsung_sleep_confirmed
                                } else {
                                    R.string.perm_callrec_confirmed
                                },
                            ),
                        )
                    }
                } else {
                    // Every other card always shows a chip: Normal with the granted label when
                    // states[item] is true, otherwise Pending with the needed label.
                    StatusChip(
                        status = if (granted) StatusKind.Normal else StatusKind.Pending,
                        modifier = Modifier.padding(start = Spacing.sm),
                        label = stringResource(
                            if (granted) R.string.perm_granted else R.string.perm_needed,
                        ),
                    )
                }
            }
            // 권한 설정 방법 안내
            hint?.let {
                // The hint sits between the status row and the button. The button below always
                // calls the same onRequest, and only its label switches between allow and open
                // settings depending on granted.
                Text(
                    it,
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // 미허용 → 허용 버튼 / 허용 → 설정 열기 버튼
            SecondaryButton(
                text = stringResource(
                    if (granted) R.string.perm_open_settings else R.string.perm_allow,
                ),
                onClick = onRequest,
            )
        }
    }
}

/**
 * Preview with every required item granted: Notification, Battery, Phone and Storage are all true,
 * so the finish button is enabled and no remaining-permissions note appears. CallScreening,
 * Overlay and FullScreenIntent are absent from the map, so their cards show Pending chips. The
 * CallRecording card shows no chip because it is confirm-style and false.
 */
@androidx.compose.ui.tooling.preview.Preview(showBackground = true)
@Composable
private fun PermissionAllGrantedPreview() {
    BriladexTheme {
        PermissionScreen(
            states = mapOf(
                PermissionItem.Storage to true,
                PermissionItem.Phone to true,
                PermissionItem.CallRecording to false,
                PermissionItem.SamsungSleep to false, // Samsung 기기에서만 노출
                PermissionItem.Notification to true,
                PermissionItem.Battery to true,
            ),
            onRequest = {},
            onComplete = {},
        )
    }
}

/**
 * Preview with nothing granted. The four required items are false, so requiredGranted is false,
 * the finish button is disabled and the perm_remaining note is shown. Every standard card shows a
 * Pending chip with an allow button.
 */
@androidx.compose.ui.tooling.preview.Preview(showBackground = true)
@Composable
private fun PermissionNoneGrantedPreview() {
    BriladexTheme {
        PermissionScreen(
            states = mapOf(
                PermissionItem.Storage to false,
                PermissionItem.Phone to false,
                PermissionItem.CallRecording to false,
                PermissionItem.SamsungSleep to false,
                PermissionItem.Notification to false,
                PermissionItem.Battery to false,
            ),
            onRequest = {},
            onComplete = {},
        )
    }
}
