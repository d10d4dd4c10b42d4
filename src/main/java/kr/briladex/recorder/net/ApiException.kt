package kr.briladex.recorder.net

import java.io.IOException

/** API 오류 — 응답 코드와 상세 메시지를 담는다. */
class ApiException(val code: Int, val detail: String) :
    IOException("API $code: $detail")
