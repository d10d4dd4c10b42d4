package kr.briladex.recorder.data

import android.os.Environment
import java.io.File

/** 통화 녹음 파일 위치와 파일명 규칙. */
object RecordingConfig {
    /** "..._240101_093000" 또는 "..._20240101_093000": 연(2/4자리), 월, 일, 시, 분, 초. */
    val FILENAME_DATE_REGEX = Regex("""_(\d{4}|\d{2})(\d{2})(\d{2})_(\d{2})(\d{2})(\d{2})""")

    /** 제조사별 통화 녹음 폴더. */
    val CANDIDATE_DIRS: List<String>
        get() {
            // Paths under the primary external storage root. This list does not check whether the
            // folders exist.
            val root = Environment.getExternalStorageDirectory()
            return listOf(
                "Recordings/Call",
                "Call",
                "Record/Call",
                "Music/Recordings/Call Recordings",
                "MIUI/sound_recorder/call_rec",
                "Sounds/CallRecord",
            ).map { File(root, it).absolutePath }
        }

    /**
     * Lower case and without the dot.
     */
    val RECORDING_EXTENSIONS = setOf("m4a", "mp3", "amr", "3gp", "aac", "wav", "ogg")
}
