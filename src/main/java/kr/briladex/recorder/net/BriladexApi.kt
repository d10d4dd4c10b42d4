/*
 * Wraps the backend's REST endpoints for the call-recorder app in one singleton: login and token
 * refresh, the customer list, call recordings, customer touches, favorites, the customer timeline
 * and the app-version check. Each method builds a request against one base URL, runs it
 * synchronously with execute() on a single shared OkHttpClient, reads the whole body as text and
 * parses it with org.json. Any non-2xx status becomes an ApiException carrying the HTTP code and
 * the message that parseDetail pulls from the body. Authenticated methods take the access token as
 * a plain argument, and withTokenRefresh wraps them so that a 401 triggers one refresh through
 * TokenStore and one retry. The touch flow runs createTouch, then the per-file uploads to the
 * returned URLs, then analyzeTouch and finalizeTouch.
 */
package kr.briladex.recorder.net

import java.io.IOException
import java.net.URLEncoder
import kr.briladex.recorder.BuildConfig
import kr.briladex.recorder.data.TokenStore
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Apart from the client and the base URL fixed at first use, the object keeps no state between
 * calls. Every method blocks its calling thread until the response is read or a timeout fires, so
 * on Android it must run off the main thread.
 */
object BriladexApi {

    /**
     * Used for every request body, including the empty "" bodies that the body-less POST endpoints
     * send, because OkHttp's post() requires a non-null body.
     */
    private val JSON = "application/json; charset=utf-8".toMediaType()

    /**
     * A JVM system property, when set, takes precedence over the build-time value, which lets
     * tests or debug runs point elsewhere without a rebuild. trimEnd removes every trailing slash,
     * so a base ending in "/" or "//" still joins with "/auth/login" into a path with one slash.
     */
    private val base: String = (System.getProperty("briladex.api.base") ?: BuildConfig.API_BASE_URL).trimEnd('/')

    // HTTP 클라이언트. 모든 요청에 클라이언트 식별 헤더(X-Client-App / X-Client-Type)를 붙인다.
    private val client: OkHttpClient = OkHttpClient.Builder()
        .callTimeout(60, java.util.concurrent.TimeUnit.SECONDS)
        .connectTimeout(15, java.util.concurrent.TimeUnit.SECONDS)
        .readTimeout(45, java.util.concurrent.TimeUnit.SECONDS)
        .dns(object : okhttp3.Dns {
            // Custom resolver. OkHttp tries the returned addresses in order, so dropping IPv6
            // entries means a dual-stack host is only ever reached over IPv4.
            override fun lookup(hostname: String): List<java.net.InetAddress> {
                // getAllByName throws UnknownHostException for an unresolvable name, and OkHttp
                // surfaces it as the IOException of the call.
                val all = java.net.InetAddress.getAllByName(hostname).toList()
                // IPv4 가 있으면 IPv4 만, 없으면 그대로 (IPv6-only 호스트 대비)
                val v4 = all.filterIsInstance<java.net.Inet4Address>()
                // Example: a host resolving to one IPv6 and two IPv4 addresses yields only the two
                // IPv4 ones, while a host with only IPv6 addresses is returned unchanged.
                return if (v4.isNotEmpty()) v4 else all
            }
        })
        .addInterceptor { chain ->
            val req = chain.request().newBuilder()
                .header("X-Client-App", "callrecorder")
                .header("X-Client-Type", "APP")
                .build()
            // header() replaces any header of the same name that a caller set, so these two values
            // always win. The interceptor runs for every call, login and refresh included.
            chain.proceed(req)
        }
        .build()

    /**
     * Unauthenticated: sends the credentials as a JSON body and returns the token pair. It does
     * not store the tokens; persisting them is left to the caller.
     */
    @Throws(IOException::class, JSONException::class)
    fun login(adminId: String, password: String): AuthTokens {
        val payload = JSONObject()
            .put("admin_id", adminId)
            .put("password", password)
            .toString()
        val req = Request.Builder()
            .url("$base/auth/login")
            .post(payload.toRequestBody(JSON))
            .build()
        // use closes the response even when ApiException or JSONException is thrown. The body is
        // read into a string first because it can be consumed only once and is needed for both the
        // error and the success path.
        client.newCall(req).execute().use { res ->
            val body = res.body?.string().orEmpty()
            if (!res.isSuccessful) {
                // The error message comes from the body's "detail" field when the body is JSON, or
                // else from the raw body text.
                throw ApiException(res.code, parseDetail(body))
            }
            // getString throws JSONException when either token is missing, so a 2xx response
            // without both tokens never yields a half-filled AuthTokens.
            val json = JSONObject(body)
            return AuthTokens(
                accessToken = json.getString("access_token"),
                refreshToken = json.getString("refresh_token"),
            )
        }
    }

    /**
     * refresh_token 으로 새 토큰 쌍을 발급한다.
     */
    @Throws(IOException::class, JSONException::class)
    fun refresh(refreshToken: String): AuthTokens {
        // Unlike the TokenStore overload, this one touches no stored state. It only exchanges the
        // given refresh token for a new pair.
        val payload = JSONObject()
            .put("refresh_token", refreshToken)
            .toString()
        val req = Request.Builder()
            .url("$base/auth/refresh")
            .post(payload.toRequestBody(JSON))
            .build()
        client.newCall(req).execute().use { res ->
            val body = res.body?.string().orEmpty()
            if (!res.isSuccessful) {
                throw ApiException(res.code, parseDetail(body))
            }
            val json = JSONObject(body)
            return AuthTokens(
                accessToken = json.getString("access_token"),
                refreshToken = json.getString("refresh_token"),
            )
        }
    }

    /**
     * 401 을 받으면 저장된 토큰을 지우고 예외를 그대로 던진다.
     */
    @Throws(IOException::class, JSONException::class)
    fun refresh(tokenStore: TokenStore): AuthTokens {
        // Reads the refresh token from the store and delegates to the String overload.
        return try {
            refresh(tokenStore.getRefreshToken())
        } catch (e: ApiException) {
            // Only a 401 wipes the stored tokens, so a later withTokenRefresh finds a blank
            // refresh token and stops trying. Other failures, such as a 500 or an IOException,
            // leave the store as it was.
            if (e.code == 401) tokenStore.clear()
            throw e
        }
    }

    /**
     * Returns the logged-in admin. A missing "admin_id" throws JSONException, while a missing
     * "name" becomes "" because optString falls back to an empty string.
     */
    @Throws(IOException::class, JSONException::class)
    fun me(accessToken: String): AdminMe {
        val req = Request.Builder()
            .url("$base/auth/me")
            .header("Authorization", "Bearer $accessToken")
            .get()
            .build()
        client.newCall(req).execute().use { res ->
            val body = res.body?.string().orEmpty()
            if (!res.isSuccessful) throw ApiException(res.code, parseDetail(body))
            val json = JSONObject(body)
            return AdminMe(
                adminId = json.getString("admin_id"),
                name = json.optString("name"),
            )
        }
    }

    /**
     * One row of the customer list. The three phone fields become "" when the server omits them,
     * but divisionAt is null when the date is absent, JSON null or blank.
     */
    data class CustomerItem(
        val requestSeq: Int,
        val name: String,
        val phone1: String,
        val phone2: String,
        val phone3: String,
        val divisionAt: String? = null,
    )
    /**
     * hasMore tells whether another page exists beyond this one. The next page starts at skip +
     * limit.
     */
    data class CustomerPage(val hasMore: Boolean, val items: List<CustomerItem>)

    /**
     * @param divisionDays 0 보다 클 때만 division_days 쿼리로 붙인다.
     */
    @Throws(IOException::class, JSONException::class)
    fun getCustomersPage(
        accessToken: String,
        skip: Int = 0,
        limit: Int = 200,
        divisionDays: Int? = null,
    ): CustomerPage {
        /**
         * skip and limit go into the query unvalidated, so negative or zero values are passed
         * through to the server as they are.
         */
        val sb = StringBuilder("$base/call-recorder/customers?skip=$skip&limit=$limit")
        /**
         * Example: skip=200, limit=200, divisionDays=7 gives
         * "…/customers?skip=200&limit=200&division_days=7", whereas divisionDays null, 0 or -3
         * leaves the parameter out.
         */
        if (divisionDays != null && divisionDays > 0) sb.append("&division_days=$divisionDays")
        val req = Request.Builder()
            .url(sb.toString())
            .header("Authorization", "Bearer $accessToken")
            .get()
            .build()
        client.newCall(req).execute().use { res ->
            val body = res.body?.string().orEmpty()
            if (!res.isSuccessful) throw ApiException(res.code, parseDetail(body))
            val json = JSONObject(body)
            val arr = json.getJSONArray("items")
            // Each item needs an integer "iRequestSeq". A missing or non-numeric one throws
            // JSONException and fails the whole page, not just that row.
            val items = (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // org.json's isNull is true both for a missing key and for JSON null. Together
                // with takeIf, this pattern maps missing, null, "" and whitespace-only values to
                // Kotlin null.
                CustomerItem(
                    requestSeq = o.getInt("iRequestSeq"),
                    name = o.optString("vcName"),
                    phone1 = o.optString("vcPhoneNumber1"),
                    phone2 = o.optString("vcPhoneNumber2"),
                    phone3 = o.optString("vcPhoneNumber3"),
                    divisionAt = if (o.isNull("dtDivisionDate")) null else o.optString("dtDivisionDate").takeIf { s -> s.isNotBlank() },
                )
            }
            // "has_more" is required: getBoolean throws JSONException if it is absent.
            return CustomerPage(
                hasMore = json.getBoolean("has_more"),
                items = items,
            )
        }
    }

    /**
     * Shared result of the detail, swap, correct-word and rediarize calls. Only the detail
     * endpoint fills aiStatus and transcriptTimed, so the others leave them at 0 and null.
     */
    data class CallRecordingDetail(
        val transcript: String?,
        val summary: String?,
        val aiStatus: Int = 0,
        val transcriptTimed: String? = null,
    )

    /**
     * Fetches one recording by seq. Its JSON keys carry the "t"/"ti" prefixes, unlike the plain
     * keys of the edit endpoints below.
     */
    fun getCallRecording(accessToken: String, seq: Int): CallRecordingDetail {
        val req = Request.Builder()
            .url("$base/call-recordings/$seq")
            .header("Authorization", "Bearer $accessToken")
            .get()
            .build()
        client.newCall(req).execute().use { res ->
            val body = res.body?.string().orEmpty()
            if (!res.isSuccessful) throw ApiException(res.code, parseDetail(body))
            val json = JSONObject(body)
            // A missing "tiAIStatus" yields 0, the same as the data-class default. Text fields use
            // the isNull-then-blank rule, so an empty transcript reads as null.
            return CallRecordingDetail(
                transcript = if (json.isNull("tTranscript")) null else json.optString("tTranscript").takeIf { it.isNotBlank() },
                summary = if (json.isNull("tSummary")) null else json.optString("tSummary").takeIf { it.isNotBlank() },
                aiStatus = json.optInt("tiAIStatus", 0),
                transcriptTimed = if (json.isNull("tTranscriptTimed")) null else json.optString("tTranscriptTimed").takeIf { it.isNotBlank() },
            )
        }
    }

    /**
     * 본인이 업로드한 녹취 목록 항목. `GET call-recordings/mine` 응답에 대응하며
     * 페이지네이션은 skip/limit.
     */
    data class MyRecording(
        val seq: Int,
        val custName: String?,
        val custContact: String?,
        val callType: String?,
        val callStartDate: String?,
        val callEndDate: String?,
        val durationSec: Int,
        val orgFileName: String?,
        val renFileName: String?,
        val aiStatus: Int,
    )

    /**
     * Returns one page of the caller's own uploads. There is no hasMore flag, so a page shorter
     * than limit is the only sign of the end.
     */
    fun getMyRecordings(accessToken: String, skip: Int = 0, limit: Int = 300): List<MyRecording> {
        val req = Request.Builder()
            .url("$base/call-recordings/mine?skip=$skip&limit=$limit")
            .header("Authorization", "Bearer $accessToken")
            .get()
            .build()
        client.newCall(req).execute().use { res ->
            val body = res.body?.string().orEmpty()
            if (!res.isSuccessful) throw ApiException(res.code, parseDetail(body))
            val arr = JSONObject(body).getJSONArray("items")
            // "seq" is required per item. durationSec and aiStatus fall back to 0 when missing,
            // and the text fields fall back to null.
            return (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                MyRecording(
                    seq = o.getInt("seq"),
                    custName = if (o.isNull("custName")) null else o.optString("custName").takeIf { it.isNotBlank() },
                    custContact = if (o.isNull("custContact")) null else o.optString("custContact").takeIf { it.isNotBlank() },
                    callType = if (o.isNull("callType")) null else o.optString("callType").takeIf { it.isNotBlank() },
                    callStartDate = if (o.isNull("callStartDate")) null else o.optString("callStartDate").takeIf { it.isNotBlank() },
                    callEndDate = if (o.isNull("callEndDate")) null else o.optString("callEndDate").takeIf { it.isNotBlank() },
                    durationSec = o.optInt("durationSec"),
                    orgFileName = if (o.isNull("orgFileName")) null else o.optString("orgFileName").takeIf { it.isNotBlank() },
                    renFileName = if (o.isNull("renFileName")) null else o.optString("renFileName").takeIf { it.isNotBlank() },
                    aiStatus = o.optInt("aiStatus"),
                )
            }
        }
    }

    /**
     * 녹취 seq 의 오디오 URL 을 새로 발급받는다.
     */
    fun getRecordingAudioUrl(accessToken: String, seq: Int): String {
        // Each call asks the server for a fresh URL, so a URL from an earlier call is not reused
        // here.
        val req = Request.Builder()
            .url("$base/call-recordings/$seq/audio-url")
            .header("Authorization", "Bearer $accessToken")
            .get()
            .build()
        client.newCall(req).execute().use { res ->
            val body = res.body?.string().orEmpty()
            if (!res.isSuccessful) throw ApiException(res.code, parseDetail(body))
            // The response must contain "url"; otherwise getString throws JSONException.
            return JSONObject(body).getString("url")
        }
    }

    /**
     * 녹취의 AI 재처리를 요청한다. 실패 응답은 ApiException 으로 던진다.
     */
    fun retranscribe(accessToken: String, seq: Int) {
        // Fire-and-forget: a 2xx response is enough, and its body is read only to build the error
        // message on failure.
        val req = Request.Builder()
            .url("$base/call-recordings/$seq/retranscribe")
            .header("Authorization", "Bearer $accessToken")
            .post("".toRequestBody(JSON))
            .build()
        // The body is still read on success. Its content is ignored, and use then closes the
        // response.
        client.newCall(req).execute().use { res ->
            val body = res.body?.string().orEmpty()
            if (!res.isSuccessful) throw ApiException(res.code, parseDetail(body))
        }
    }

    /**
     * 발화자 라벨을 맞바꾸고 갱신된 transcript/summary 를 받는다.
     */
    fun swapSpeakers(accessToken: String, seq: Int): CallRecordingDetail {
        // The response keys are "transcript" and "summary", without the prefixes of
        // getCallRecording. A missing, null or blank value becomes null.
        val req = Request.Builder()
            .url("$base/call-recordings/$seq/swap-speakers")
            .header("Authorization", "Bearer $accessToken")
            .post("".toRequestBody(JSON))
            .build()
        client.newCall(req).execute().use { res ->
            val body = res.body?.string().orEmpty()
            if (!res.isSuccessful) throw ApiException(res.code, parseDetail(body))
            // aiStatus and transcriptTimed are left at their defaults here, so a caller merging
            // this result into an earlier detail should keep those two from the earlier one.
            return JSONObject(body).let { j ->
                CallRecordingDetail(
                    transcript = if (j.isNull("transcript")) null else j.optString("transcript").takeIf { it.isNotBlank() },
                    summary = if (j.isNull("summary")) null else j.optString("summary").takeIf { it.isNotBlank() },
                )
            }
        }
    }

    /**
     * 특정 단어 교정. global 이면 scope=global, 아니면 scope=personal 로 요청하고
     * 갱신된 transcript/summary 를 받는다.
     */
    fun correctWord(
        accessToken: String,
        seq: Int,
        from: String,
        to: String,
        global: Boolean,
    ): CallRecordingDetail {
        // Example: from="abc", to="xyz", global=false sends
        // {"from":"abc","to":"xyz","scope":"personal"}, and global=true sends scope "global"
        // instead.
        val payload = JSONObject()
            .put("from", from)
            .put("to", to)
            .put("scope", if (global) "global" else "personal")
            .toString()
        val req = Request.Builder()
            .url("$base/call-recordings/$seq/correct-word")
            .header("Authorization", "Bearer $accessToken")
            .post(payload.toRequestBody(JSON))
            .build()
        client.newCall(req).execute().use { res ->
            val body = res.body?.string().orEmpty()
            if (!res.isSuccessful) throw ApiException(res.code, parseDetail(body))
            // The response is parsed the same way as in swapSpeakers: only transcript and summary
            // are read.
            return JSONObject(body).let { j ->
                CallRecordingDetail(
                    transcript = if (j.isNull("transcript")) null else j.optString("transcript").takeIf { it.isNotBlank() },
                    summary = if (j.isNull("summary")) null else j.optString("summary").takeIf { it.isNotBlank() },
                )
            }
        }
    }

    /**
     * 발화자 재분류를 요청해 바로잡힌 transcript/summary 를 받는다.
     */
    fun rediarizeRecording(accessToken: String, seq: Int): CallRecordingDetail {
        // POST with an empty body. The returned detail holds only the transcript and summary,
        // mapped as in swapSpeakers.
        val req = Request.Builder()
            .url("$base/call-recordings/$seq/rediarize")
            .header("Authorization", "Bearer $accessToken")
            .post("".toRequestBody(JSON))
            .build()
        client.newCall(req).execute().use { res ->
            val body = res.body?.string().orEmpty()
            if (!res.isSuccessful) throw ApiException(res.code, parseDetail(body))
            return JSONObject(body).let { j ->
                CallRecordingDetail(
                    transcript = if (j.isNull("transcript")) null else j.optString("transcript").takeIf { it.isNotBlank() },
                    summary = if (j.isNull("summary")) null else j.optString("summary").takeIf { it.isNotBlank() },
                )
            }
        }
    }

    /**
     * 녹취의 요약을 다시 요청하고 갱신된 요약 텍스트를 반환한다.
     */
    fun summarizeRecording(accessToken: String, seq: Int): String {
        // The only edit call that returns a bare String rather than a CallRecordingDetail.
        val req = Request.Builder()
            .url("$base/call-recordings/$seq/summarize")
            .header("Authorization", "Bearer $accessToken")
            .post("".toRequestBody(JSON))
            .build()
        client.newCall(req).execute().use { res ->
            val body = res.body?.string().orEmpty()
            if (!res.isSuccessful) throw ApiException(res.code, parseDetail(body))
            // optString without a fallback returns "" for a missing key, so callers get an empty
            // string here, not null as in the other summary readers.
            return JSONObject(body).optString("summary")
        }
    }

    /**
     * Combines the newest recording for a contact with that contact's latest touch. The last three
     * fields come from the nested "latestTouch" object.
     */
    data class LatestRecording(
        val seq: Int,
        val custName: String?,
        val callType: String?,
        val callStartDate: String?,
        val durationSec: Int,
        val summary: String?,
        val channel: String?,
        val touchAt: String?,
        val touchMemo: String?,
    )

    /**
     * 연락처의 최신 녹취와 최근 터치(latestTouch) 정보를 조회한다.
     * 실패 응답은 ApiException 으로 던진다.
     */
    fun getLatestRecordingByContact(accessToken: String, contact: String): LatestRecording {
        /**
         * URLEncoder applies form encoding: a space becomes "+", "+" becomes "%2B", and digits and
         * "-" stay as they are. The server therefore must decode the query the same way.
         */
        val req = Request.Builder()
            .url("$base/call-recordings/latest?contact=${URLEncoder.encode(contact, "UTF-8")}")
            .header("Authorization", "Bearer $accessToken")
            .get()
            .build()
        client.newCall(req).execute().use { res ->
            val body = res.body?.string().orEmpty()
            if (!res.isSuccessful) throw ApiException(res.code, parseDetail(body))
            val json = JSONObject(body)
            // optJSONObject returns null when "latestTouch" is missing, JSON null or not an
            // object. In each of those cases channel, touchAt and touchMemo are all null.
            val touch = json.optJSONObject("latestTouch")
            // seq and durationSec use optInt, so an empty response object still produces a
            // LatestRecording with seq 0 instead of throwing.
            return LatestRecording(
                seq = json.optInt("seq"),
                custName = if (json.isNull("custName")) null else json.optString("custName").takeIf { it.isNotBlank() },
                callType = if (json.isNull("callType")) null else json.optString("callType").takeIf { it.isNotBlank() },
                callStartDate = if (json.isNull("callStartDate")) null else json.optString("callStartDate").takeIf { it.isNotBlank() },
                durationSec = json.optInt("durationSec"),
                summary = if (json.isNull("summary")) null else json.optString("summary").takeIf { it.isNotBlank() },
                channel = if (touch == null || touch.isNull("channel")) null else touch.optString("channel").takeIf { it.isNotBlank() },
                touchAt = if (touch == null || touch.isNull("eventDate")) null else touch.optString("eventDate").takeIf { it.isNotBlank() },
                touchMemo = if (touch == null || touch.isNull("note")) null else touch.optString("note").takeIf { it.isNotBlank() },
            )
        }
    }

    /**
     * Asks the server for an upload URL for the given S3 key. The upload itself happens outside
     * this object, and the same key is later passed as vcS3Key to postCallRecording.
     */
    fun getPresignedUploadUrl(accessToken: String, s3Key: String): String {
        val payload = JSONObject().put("s3_key", s3Key).toString()
        val req = Request.Builder()
            .url("$base/call-recordings/presigned-upload")
            .header("Authorization", "Bearer $accessToken")
            .post(payload.toRequestBody(JSON))
            .build()
        client.newCall(req).execute().use { res ->
            val body = res.body?.string().orEmpty()
            if (!res.isSuccessful) throw ApiException(res.code, parseDetail(body))
            return JSONObject(body).getString("url")
        }
    }

    /**
     * Request body for registering a recording. Field names match the JSON keys one to one.
     * Nullable fields are sent only when set, and the three string fields default to "".
     */
    data class CallRecordingBody(
        val vcCallType: String,
        val vcS3Key: String,
        val tTranscript: String? = null,
        val vcAudioUrl: String? = null,
        val vcCustName: String? = null,
        val vcCustContact: String? = null,
        val vcCustContact1: String? = null,
        val vcCustContact2: String? = null,
        val vcCustContact3: String? = null,
        val dtCallStartDate: String? = null,
        val dtCallEndDate: String? = null,
        val iDurationSec: Int = 0,
        val vcOrgFileName: String? = null,
        val vcRenFileName: String? = null,
        val vcDeviceModel: String = "",
        val vcAndroidVer: String = "",
        val vcAppVersion: String = "",
    )

    /**
     * Registers an uploaded recording and returns the server's "iCallRecSeq". A missing key throws
     * JSONException even on a 2xx response.
     */
    fun postCallRecording(accessToken: String, body: CallRecordingBody): Int {
        /**
         * Null optional fields are left out of the JSON, not sent as null. vcCallType, vcS3Key,
         * iDurationSec and the three device/version strings are always present, even when empty or
         * 0.
         */
        val payload = JSONObject().apply {
            put("vcCallType", body.vcCallType)
            put("vcS3Key", body.vcS3Key)
            body.tTranscript?.let { put("tTranscript", it) }
            body.vcAudioUrl?.let { put("vcAudioUrl", it) }
            body.vcCustName?.let { put("vcCustName", it) }
            body.vcCustContact?.let { put("vcCustContact", it) }
            body.vcCustContact1?.let { put("vcCustContact1", it) }
            body.vcCustContact2?.let { put("vcCustContact2", it) }
            body.vcCustContact3?.let { put("vcCustContact3", it) }
            body.dtCallStartDate?.let { put("dtCallStartDate", it) }
            body.dtCallEndDate?.let { put("dtCallEndDate", it) }
            put("iDurationSec", body.iDurationSec)
            body.vcOrgFileName?.let { put("vcOrgFileName", it) }
            body.vcRenFileName?.let { put("vcRenFileName", it) }
            put("vcDeviceModel", body.vcDeviceModel)
            put("vcAndroidVer", body.vcAndroidVer)
            put("vcAppVersion", body.vcAppVersion)
        }.toString()
        val req = Request.Builder()
            .url("$base/call-recordings")
            .header("Authorization", "Bearer $accessToken")
            .post(payload.toRequestBody(JSON))
            .build()
        client.newCall(req).execute().use { res ->
            val body = res.body?.string().orEmpty()
            if (!res.isSuccessful) throw ApiException(res.code, parseDetail(body))
            return JSONObject(body).getInt("iCallRecSeq")
        }
    }

    /** 주어진 파일명 중 이미 백엔드에 등록된 것들을 한 번에 조회한다. */
    fun checkUploadedFilenames(accessToken: String, names: List<String>): Set<String> {
        // An empty input returns at once without a network call, so the server never receives an
        // empty "filenames" array.
        if (names.isEmpty()) return emptySet()
        val arr = JSONArray()
        for (n in names) arr.put(n)
        val payload = JSONObject().put("filenames", arr).toString()
        val req = Request.Builder()
            .url("$base/call-recordings/uploaded-among")
            .header("Authorization", "Bearer $accessToken")
            .post(payload.toRequestBody(JSON))
            .build()
        client.newCall(req).execute().use { res ->
            val body = res.body?.string().orEmpty()
            if (!res.isSuccessful) throw ApiException(res.code, parseDetail(body))
            val json = JSONObject(body)
            val out = HashSet<String>()
            val uploaded = json.getJSONArray("uploaded")
            // Example: names ["a.m4a","b.m4a"] with a response "uploaded":["b.m4a"] gives
            // {"b.m4a"}. The result holds whatever the server lists, and duplicates collapse in
            // the HashSet.
            for (i in 0 until uploaded.length()) out.add(uploaded.getString(i))
            return out
        }
    }

    /**
     * 터치 생성 시 등록할 첨부 파일 메타.
     */
    data class TouchFileMeta(
        val fileName: String,
        val mimeType: String? = null,
        val size: Long? = null,
    )

    /**
     * First step of a touch. It sends the contact, the channel and the list of attachment
     * metadata, and returns the new touch seq plus one upload target per file that the server
     * issued.
     */
    fun createTouch(
        accessToken: String,
        custContact: String,
        phone1: String?,
        phone2: String?,
        phone3: String?,
        custName: String?,
        channel: String,
        files: List<TouchFileMeta>,
    ): TouchCreated {
        /**
         * For each file, a null mimeType or size is left out of its entry, while fileName is
         * always sent.
         */
        val arr = JSONArray()
        for (f in files) {
            arr.put(JSONObject().apply {
                put("fileName", f.fileName)
                f.mimeType?.let { put("mimeType", it) }
                f.size?.let { put("size", it) }
            })
        }
        /**
         * "files" is always sent, as [] when there are no attachments. The optional phone and name
         * values are added only when non-null.
         */
        val payload = JSONObject().apply {
            put("vcCustContact", custContact)
            put("vcChannel", channel)
            put("files", arr)
            phone1?.let { put("vcCustContact1", it) }
            phone2?.let { put("vcCustContact2", it) }
            phone3?.let { put("vcCustContact3", it) }
            custName?.let { put("vcCustName", it) }
        }.toString()
        val req = Request.Builder()
            .url("$base/customer-touches")
            .header("Authorization", "Bearer $accessToken")
            .post(payload.toRequestBody(JSON))
            .build()
        client.newCall(req).execute().use { res ->
            val body = res.body?.string().orEmpty()
            if (!res.isSuccessful) throw ApiException(res.code, parseDetail(body))
            val json = JSONObject(body)
            // "uploads" is required even when empty. Each target needs fileSeq, s3Key and
            // presignedPutUrl, or the whole call fails with JSONException.
            val upArr = json.getJSONArray("uploads")
            val uploads = (0 until upArr.length()).map { i ->
                val u = upArr.getJSONObject(i)
                TouchUploadTarget(
                    fileSeq = u.getInt("fileSeq"),
                    s3Key = u.getString("s3Key"),
                    presignedPutUrl = u.getString("presignedPutUrl"),
                )
            }
            // A missing "touchSeq" throws JSONException only after the uploads have been parsed.
            return TouchCreated(touchSeq = json.getInt("touchSeq"), uploads = uploads)
        }
    }

    /** 첨부 업로드 후 호출해 분석 결과를 받는다. 요청 본문은 비어 있다. */
    fun analyzeTouch(accessToken: String, seq: Int): TouchAnalysis {
        // POST with an empty body. The seq is the touchSeq returned by createTouch.
        val req = Request.Builder()
            .url("$base/customer-touches/$seq/analyze")
            .header("Authorization", "Bearer $accessToken")
            .post("".toRequestBody(JSON))
            .build()
        client.newCall(req).execute().use { res ->
            val body = res.body?.string().orEmpty()
            if (!res.isSuccessful) throw ApiException(res.code, parseDetail(body))
            val json = JSONObject(body)
            // opt() returns null for a missing key, and the NULL check drops JSON null. toString
            // then renders any non-string value as text, and blank results become null. A missing
            // "tiAIStatus" gives 0.
            return TouchAnalysis(
                eventDate = json.opt("eventDate")?.takeIf { it != JSONObject.NULL }?.toString()?.takeIf { it.isNotBlank() },
                aiNote = json.opt("aiNote")?.takeIf { it != JSONObject.NULL }?.toString()?.takeIf { it.isNotBlank() },
                extractedText = json.opt("extractedText")?.takeIf { it != JSONObject.NULL }?.toString()?.takeIf { it.isNotBlank() },
                aiStatus = json.optInt("tiAIStatus"),
            )
        }
    }

    /** 터치를 확정한다. null 인 값은 보내지 않는다. */
    fun finalizeTouch(accessToken: String, seq: Int, eventDate: String?, memo: String?) {
        // With both arguments null the payload is "{}", which still sends a PATCH with an empty
        // JSON object.
        val payload = JSONObject().apply {
            eventDate?.let { put("eventDate", it) }
            memo?.let { put("memo", it) }
        }.toString()
        // PATCH goes to the touch resource itself, not to a sub-path like analyze.
        val req = Request.Builder()
            .url("$base/customer-touches/$seq")
            .header("Authorization", "Bearer $accessToken")
            .patch(payload.toRequestBody(JSON))
            .build()
        client.newCall(req).execute().use { res ->
            val body = res.body?.string().orEmpty()
            if (!res.isSuccessful) throw ApiException(res.code, parseDetail(body))
        }
    }

    /** 본인의 즐겨찾기 requestSeq 집합. `GET call-recorder/favorites`. */
    fun getFavorites(accessToken: String): Set<Int> {
        // The response must hold a "requestSeqs" array of integers, and a non-numeric entry throws
        // JSONException.
        val req = Request.Builder()
            .url("$base/call-recorder/favorites")
            .header("Authorization", "Bearer $accessToken")
            .get()
            .build()
        client.newCall(req).execute().use { res ->
            val body = res.body?.string().orEmpty()
            if (!res.isSuccessful) throw ApiException(res.code, parseDetail(body))
            val arr = JSONObject(body).getJSONArray("requestSeqs")
            // Building a HashSet makes membership checks against CustomerItem.requestSeq
            // constant-time and collapses any repeated seq.
            return (0 until arr.length()).map { arr.getInt(it) }.toHashSet()
        }
    }

    /** 즐겨찾기 단건 on/off. `POST call-recorder/favorites/{requestSeq}`. */
    fun setFavorite(accessToken: String, requestSeq: Int, on: Boolean) {
        // One endpoint handles both directions: the body {"favorite":true} or {"favorite":false}
        // selects on or off.
        val payload = JSONObject().put("favorite", on).toString()
        val req = Request.Builder()
            .url("$base/call-recorder/favorites/$requestSeq")
            .header("Authorization", "Bearer $accessToken")
            .post(payload.toRequestBody(JSON))
            .build()
        client.newCall(req).execute().use { res ->
            val body = res.body?.string().orEmpty()
            if (!res.isSuccessful) throw ApiException(res.code, parseDetail(body))
        }
    }

    /**
     * 콜+터치 통합 타임라인. `GET customer-timeline`.
     */
    fun getCustomerTimeline(accessToken: String, contact: String): List<TimelineItem> {
        // The contact is form-encoded the same way as in getLatestRecordingByContact. Each item is
        // either a call or a touch, and the fields of the other kind are usually null.
        val req = Request.Builder()
            .url("$base/customer-timeline?contact=${URLEncoder.encode(contact, "UTF-8")}")
            .header("Authorization", "Bearer $accessToken")
            .get()
            .build()
        client.newCall(req).execute().use { res ->
            val body = res.body?.string().orEmpty()
            if (!res.isSuccessful) throw ApiException(res.code, parseDetail(body))
            val arr = JSONObject(body).getJSONArray("items")
            return (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // "files" may be missing or JSON null and then becomes an empty list. A present
                // non-array value would throw JSONException from getJSONArray.
                val filesArr = if (o.has("files") && !o.isNull("files")) o.getJSONArray("files") else null
                val files = if (filesArr == null) emptyList() else (0 until filesArr.length()).map { j ->
                    val f = filesArr.getJSONObject(j)
                    TimelineFile(
                        fileSeq = f.optInt("fileSeq"),
                        fileName = if (f.isNull("fileName")) null else f.optString("fileName").takeIf { it.isNotBlank() },
                        mimeType = if (f.isNull("mimeType")) null else f.optString("mimeType").takeIf { it.isNotBlank() },
                        url = if (f.isNull("url")) null else f.optString("url").takeIf { it.isNotBlank() },
                    )
                }
                // type falls back to "" and seq to 0. durationSec stays null for a missing or null
                // value, so "unknown" is kept apart from a real duration of 0.
                TimelineItem(
                    type = o.optString("type"),
                    seq = o.optInt("seq"),
                    time = if (o.isNull("time")) null else o.optString("time").takeIf { it.isNotBlank() },
                    callType = if (o.isNull("callType")) null else o.optString("callType").takeIf { it.isNotBlank() },
                    durationSec = if (o.isNull("durationSec")) null else o.optInt("durationSec"),
                    summary = if (o.isNull("summary")) null else o.optString("summary").takeIf { it.isNotBlank() },
                    aiStatus = o.optInt("aiStatus"),
                    channel = if (o.isNull("channel")) null else o.optString("channel").takeIf { it.isNotBlank() },
                    aiNote = if (o.isNull("aiNote")) null else o.optString("aiNote").takeIf { it.isNotBlank() },
                    extractedText = if (o.isNull("extractedText")) null else o.optString("extractedText").takeIf { it.isNotBlank() },
                    memo = if (o.isNull("memo")) null else o.optString("memo").takeIf { it.isNotBlank() },
                    files = files,
                )
            }
        }
    }

    /** 백엔드 detail 에서 사람이 읽을 메시지만 꺼내온다. 못 읽으면 원본. */
    private fun parseDetail(body: String): String = try {
        // Example: {"detail":"Invalid credentials"} gives "Invalid credentials", and a JSON body
        // without "detail" gives the whole body. A non-string detail, such as a list, comes back
        // as its JSON text.
        JSONObject(body).optString("detail", body)
    } catch (_: Exception) {
        body
    }

    /**
     * accessToken 으로 block 을 호출하고, 401 이면 refresh_token 으로 1회 재발급 후
     * 재시도한다. 401 이 아니거나 refresh token 이 빈 값이면 원본 ApiException 을 그대로 던진다.
     */
    @Throws(IOException::class, JSONException::class)
    fun <T> withTokenRefresh(tokenStore: TokenStore, block: (String) -> T): T {
        // The block receives the stored access token and should pass it to one of the methods
        // above. It may run twice, so it should be safe to repeat.
        return try {
            block(tokenStore.getAccessToken())
        } catch (e: ApiException) {
            // Failures other than ApiException, such as IOException or JSONException, are not
            // caught here. They propagate without any refresh attempt.
            if (e.code != 401 || tokenStore.getRefreshToken().isNullOrBlank()) {
                throw e
            }
            // If the refresh itself fails with 401, refresh(tokenStore) clears the store and that
            // exception escapes in place of the original one.
            val refreshed = refresh(tokenStore)
            tokenStore.saveTokens(refreshed.accessToken, refreshed.refreshToken)
            // The retry uses the new token directly rather than rereading the store. A second 401
            // here propagates with no further refresh, so there is at most one refresh per call.
            block(refreshed.accessToken)
        }
    }

    /**
     * JWT payload 의 `sub` claim — admin_id. 읽지 못하면 null.
     */
    fun adminIdFromToken(accessToken: String): String? = try {
        // A token with fewer than two dot-separated parts throws IndexOutOfBoundsException, which
        // the catch turns into null.
        val payload = accessToken.split(".")[1]
        // The flags match the unpadded, URL-safe Base64 used in JWT segments. Invalid input throws
        // IllegalArgumentException, which also yields null.
        val decoded = String(android.util.Base64.decode(payload, android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP or android.util.Base64.NO_PADDING))
        // Only the payload is decoded; the token is not checked against the server. A missing or
        // blank "sub" gives null.
        JSONObject(decoded).optString("sub").takeIf { it.isNotBlank() }
    } catch (_: Exception) { null }

    /**
     * 앱 업데이트 정보.
     */
    data class AppVersion(
        val versionCode: Int,
        val versionName: String?,
        val apkUrl: String,
        val notes: String?,
        val mandatory: Boolean,
        /** 응답의 downloadUrl. 비어 있으면 null. */
        val downloadUrl: String? = null,
    )

    /** `GET app/version` 으로 최신 앱 버전 정보를 조회한다. */
    fun getAppVersion(accessToken: String): AppVersion {
        /**
         * The response must include versionCode and apkUrl, or getInt/getString throw
         * JSONException.
         */
        val req = Request.Builder()
            .url("$base/app/version")
            .header("Authorization", "Bearer $accessToken")
            .get()
            .build()
        client.newCall(req).execute().use { res ->
            val body = res.body?.string().orEmpty()
            if (!res.isSuccessful) throw ApiException(res.code, parseDetail(body))
            val json = JSONObject(body)
            // mandatory defaults to false when absent. versionName and notes use optString, so
            // missing values become "" and are then turned into null by takeIf.
            return AppVersion(
                versionCode = json.getInt("versionCode"),
                versionName = json.optString("versionName").takeIf { it.isNotBlank() },
                apkUrl = json.getString("apkUrl"),
                notes = json.optString("notes").takeIf { it.isNotBlank() },
                mandatory = json.optBoolean("mandatory", false),
                downloadUrl = json.optString("downloadUrl").takeIf { it.isNotBlank() },
            )
        }
    }
}
