// Stand-in for the Briladex backend and its object storage, which can't be had here: a small
// server on the JDK's HTTP server that serves the paths BriladexApi and S3Uploader call and keeps
// its own data in memory, seeded from stubs/seed.json. Speech-to-text, summaries and file
// analysis are plain stand-ins (SpeechToText.kt, Summarizer.kt, FileAnalysis.kt).
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.net.URLConnection
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.CharacterCodingException
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

data class Admin(val id: String, var password: String, var name: String)

data class Customer(
    val requestSeq: Int, var adminId: String, var name: String,
    var phone1: String, var phone2: String, var phone3: String, var divisionDate: String?,
) {
    val digits get() = phone1 + phone2 + phone3
}

data class Recording(
    val seq: Int, val adminId: String, var callType: String, var s3Key: String,
    var custName: String? = null, var custContact: String? = null, var callStartDate: String? = null, var callEndDate: String? = null, var durationSec: Int = 0,
    var orgFileName: String? = null, var renFileName: String? = null, var device: String = "",
    var transcript: String? = null, var transcriptTimed: String? = null, var summary: String? = null,
    /** 0 none, 1 processing, 2 done, 3 failed. */
    var aiStatus: Int = 0,
    /** What the speech-to-text stand-in "hears" (timed lines), and reads left till it is done. */
    var heard: String? = null, var readsLeft: Int = 0,
)

data class TouchFile(val fileSeq: Int, val fileName: String, val mimeType: String?, val size: Long?, val s3Key: String)

data class Touch(
    val seq: Int, val adminId: String, val contact: String, var custName: String?, var channel: String,
    val files: MutableList<TouchFile> = mutableListOf(), var eventDate: String? = null,
    var aiNote: String? = null, var extractedText: String? = null, var memo: String? = null,
    var aiStatus: Int = 0, var finalized: Boolean = false, val createdAt: String = BackendStub.now(),
)

class HttpError(val code: Int, val detail: String) : Exception(detail)

private class Reply(val code: Int, val body: ByteArray, val type: String = "application/json; charset=utf-8")

object BackendStub {
    const val DEFAULT_BASE = "http://127.0.0.1:18765/api/v1"

    val admins = mutableListOf<Admin>()
    val customers = mutableListOf<Customer>()
    val recordings = mutableListOf<Recording>()
    val touches = mutableListOf<Touch>()
    /** Object storage: key -> bytes (PUT bodies, and the seeded recordings' audio). */
    val objects = ConcurrentHashMap<String, ByteArray>()
    /** Admin id -> favourite customers' requestSeq. */
    val favorites = mutableMapOf<String, MutableSet<Int>>()
    /** Issued tokens -> admin id. Remove an access token and the server answers 401 to it. */
    val accessTokens = mutableMapOf<String, String>()
    val refreshTokens = mutableMapOf<String, String>()
    /** Admin id -> global word corrections (from -> to), applied to later transcripts too. */
    val corrections = mutableMapOf<String, MutableMap<String, String>>()
    var app = JSONObject()
    /** API requests since reset, as "METHOD path?query" (path after the prefix). */
    val requests = mutableListOf<String>()

    var port = 0
        private set
    private var prefix = ""
    private var server: HttpServer? = null
    private val secret = UUID.randomUUID().toString().toByteArray()

    /** Starts the server once, on 127.0.0.1 at the port of `briladex.api.base`, and loads the seed. */
    @Synchronized
    fun ensureStarted() {
        if (server != null) return
        val base = URI(System.getProperty("briladex.api.base") ?: DEFAULT_BASE)
        prefix = base.path.trimEnd('/')
        val s = try {
            HttpServer.create(InetSocketAddress("127.0.0.1", base.port), 0)
        } catch (e: BindException) {
            // The port is taken (say, another build's tests): take a free one and point the
            // setting at it, which BriladexApi reads when it is first used.
            HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).also {
                System.setProperty("briladex.api.base", "http://127.0.0.1:${it.address.port}$prefix")
            }
        }
        s.createContext("/") { handle(it) }
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
        s.start()
        port = s.address.port
        server = s
        reset()
    }

    /** Drops everything and reloads stubs/seed.json (from the working directory). */
    @Synchronized
    fun reset() {
        admins.clear(); customers.clear(); recordings.clear(); touches.clear(); objects.clear()
        favorites.clear(); accessTokens.clear(); refreshTokens.clear(); corrections.clear(); requests.clear()
        val seed = JSONObject(datesIn(File(System.getProperty("briladex.stub.seed") ?: "stubs/seed.json").readText()))
        seed.getJSONArray("admins").objects().forEach { admins += Admin(it.getString("id"), it.getString("password"), it.getString("name")) }
        seed.getJSONArray("customers").objects().forEach {
            customers += Customer(it.getInt("requestSeq"), it.getString("adminId"), it.getString("name"),
                it.getString("phone1"), it.getString("phone2"), it.getString("phone3"), it.str("divisionDate"))
        }
        seed.getJSONArray("recordings").objects().forEach { o ->
            recordings += recordingOf(o.getInt("iCallRecSeq"), o.getString("adminId"), o).apply {
                o.text("tTranscriptTimed")?.let { setTimed(this, it) }
                summary = o.text("tSummary"); aiStatus = o.optInt("tiAIStatus"); readsLeft = o.optInt("readsLeft")
                heard = o.text("heard") ?: transcriptTimed
                objects[s3Key] = wav(durationSec)
            }
        }
        seed.getJSONArray("touches").objects().forEach {
            touches += Touch(it.getInt("seq"), it.getString("adminId"), it.getString("contact"), it.str("custName"),
                it.getString("channel"), eventDate = it.str("eventDate"), aiNote = it.str("aiNote"),
                extractedText = it.str("extractedText"), memo = it.str("memo"), aiStatus = it.optInt("aiStatus"),
                finalized = true, createdAt = it.str("createdAt") ?: now())
        }
        app = seed.getJSONObject("app")
    }

    /** A URL on this server that GETs or PUTs the object [key], signed as a presigned URL is. */
    fun presignedUrl(key: String): String =
        "http://127.0.0.1:$port/s3/" + key.split("/").joinToString("/") { URLEncoder.encode(it, "UTF-8").replace("+", "%20") } +
            "?X-Amz-Signature=" + sign(key)

    fun now(): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))

    private fun handle(ex: HttpExchange) {
        val reply = try {
            synchronized(this) { route(ex) }
        } catch (e: HttpError) {
            json(JSONObject().put("detail", e.detail), e.code)
        } catch (e: Exception) {
            json(JSONObject().put("detail", "잘못된 요청입니다: ${e.message}"), 400)
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        ex.responseBody.use { it.write(reply.body) }
    }

    private fun route(ex: HttpExchange): Reply {
        val m = ex.requestMethod
        val raw = ex.requestURI.rawPath
        val q = (ex.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }.associate {
            val kv = it.split("=", limit = 2)
            URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
        }
        val bytes = ex.requestBody.readBytes()
        if (raw.startsWith("/s3/")) return storage(m, URLDecoder.decode(raw.removePrefix("/s3/").replace("+", "%2B"), "UTF-8"), q, bytes)
        if (!raw.startsWith("$prefix/")) throw HttpError(404, "Not Found")
        val path = raw.removePrefix("$prefix/").trimEnd('/')
        requests += "$m $path" + (ex.requestURI.rawQuery?.let { "?$it" } ?: "")
        val body by lazy { if (bytes.isEmpty()) JSONObject() else JSONObject(String(bytes, Charsets.UTF_8)) }
        if (m == "POST" && path == "auth/login") {
            val a = admins.find { it.id == body.optString("admin_id") && it.password == body.optString("password") }
                ?: throw HttpError(401, "아이디 또는 비밀번호가 올바르지 않습니다.")
            return json(issue(a))
        }
        if (m == "POST" && path == "auth/refresh") {
            val id = refreshTokens.remove(body.optString("refresh_token")) ?: throw HttpError(401, "refresh token 이 유효하지 않습니다.")
            return json(issue(admins.first { it.id == id }))
        }
        val admin = auth(ex.requestHeaders.getFirst("Authorization"))
        val p = path.split("/")
        val seq = p.getOrNull(1)?.toIntOrNull()
        return when {
            m == "GET" && path == "auth/me" -> ok("admin_id" to admin.id, "name" to admin.name)
            m == "GET" && path == "call-recorder/customers" -> {
                val skip = q["skip"]?.toIntOrNull() ?: 0
                val limit = q["limit"]?.toIntOrNull() ?: 200
                val from = q["division_days"]?.toIntOrNull()?.let { LocalDate.now().minusDays(it.toLong()).toString() }
                val all = customers.filter { it.adminId == admin.id && (from == null || (it.divisionDate ?: "") >= from) }
                val page = all.drop(skip).take(limit)
                ok("items" to JSONArray(page.map {
                    obj("iRequestSeq" to it.requestSeq, "vcName" to it.name, "vcPhoneNumber1" to it.phone1,
                        "vcPhoneNumber2" to it.phone2, "vcPhoneNumber3" to it.phone3, "dtDivisionDate" to it.divisionDate)
                }), "has_more" to (skip + page.size < all.size), "total" to all.size)
            }
            m == "GET" && path == "call-recorder/favorites" ->
                ok("requestSeqs" to JSONArray(favorites[admin.id].orEmpty().sorted()))
            m == "POST" && p.size == 3 && p[0] == "call-recorder" && p[1] == "favorites" -> {
                val rs = p[2].toIntOrNull()?.takeIf { s -> customers.any { it.requestSeq == s && it.adminId == admin.id } }
                    ?: throw HttpError(404, "고객을 찾을 수 없습니다.")
                val set = favorites.getOrPut(admin.id) { mutableSetOf() }
                if (body.optBoolean("favorite")) set += rs else set -= rs
                ok("requestSeq" to rs, "favorite" to (rs in set))
            }
            m == "POST" && path == "call-recordings/presigned-upload" -> ok("url" to presignedUrl(body.getString("s3_key")))
            m == "POST" && path == "call-recordings" -> {
                val r = recordingOf((recordings.maxOfOrNull { it.seq } ?: 0) + 1, admin.id, body)
                val given = body.str("tTranscript")
                if (given != null) {
                    r.transcript = given; r.summary = Summarizer.summarize(given); r.aiStatus = 2
                } else SpeechToText.start(r, objects[r.s3Key])
                recordings += r
                ok("iCallRecSeq" to r.seq)
            }
            m == "GET" && path == "call-recordings/mine" -> {
                val mine = recordings.filter { it.adminId == admin.id }.sortedByDescending { it.callStartDate ?: "" }
                    .drop(q["skip"]?.toIntOrNull() ?: 0).take(q["limit"]?.toIntOrNull() ?: 300)
                ok("items" to JSONArray(mine.map {
                    obj("seq" to it.seq, "custName" to it.custName, "custContact" to it.custContact, "callType" to it.callType,
                        "callStartDate" to it.callStartDate, "callEndDate" to it.callEndDate, "durationSec" to it.durationSec,
                        "orgFileName" to it.orgFileName, "renFileName" to it.renFileName, "aiStatus" to it.aiStatus)
                }))
            }
            m == "POST" && path == "call-recordings/uploaded-among" -> {
                val known = recordings.filter { it.adminId == admin.id }.flatMap { listOf(it.orgFileName, it.renFileName) }.toSet()
                val names = body.getJSONArray("filenames").let { a -> (0 until a.length()).map { a.getString(it) } }
                ok("uploaded" to JSONArray(names.filter { it in known }.distinct()))
            }
            m == "GET" && path == "call-recordings/latest" -> latest(admin, digits(q["contact"]))
            p[0] == "call-recordings" && seq != null && p.size <= 3 -> {
                val r = recordings.find { it.seq == seq && it.adminId == admin.id } ?: throw HttpError(404, "녹취를 찾을 수 없습니다.")
                recordingAction(admin, r, m, p.getOrNull(2)) { body }
            }
            m == "POST" && path == "customer-touches" -> createTouch(admin, body)
            p[0] == "customer-touches" && seq != null -> {
                val t = touches.find { it.seq == seq && it.adminId == admin.id } ?: throw HttpError(404, "소통 기록을 찾을 수 없습니다.")
                when {
                    m == "POST" && p.getOrNull(2) == "analyze" -> {
                        val missing = t.files.filter { !objects.containsKey(it.s3Key) }
                        if (missing.isNotEmpty()) throw HttpError(409, "업로드되지 않은 파일이 있습니다: ${missing.joinToString { it.fileName }}")
                        FileAnalysis.analyze(t, t.files.map { it to objects.getValue(it.s3Key) })
                        ok("touchSeq" to t.seq, "eventDate" to t.eventDate, "aiNote" to t.aiNote,
                            "extractedText" to t.extractedText, "tiAIStatus" to t.aiStatus)
                    }
                    m == "PATCH" && p.size == 2 -> {
                        t.eventDate = body.str("eventDate") ?: t.eventDate ?: now()
                        t.memo = body.str("memo") ?: t.memo
                        t.finalized = true
                        ok("touchSeq" to t.seq, "eventDate" to t.eventDate, "memo" to t.memo)
                    }
                    else -> throw HttpError(404, "Not Found")
                }
            }
            m == "GET" && path == "customer-timeline" -> timeline(admin, digits(q["contact"]))
            m == "GET" && path == "app/version" -> {
                json(JSONObject(app.toString()).put("apkUrl", presignedUrl("app/briladex-recorder-${app.optString("versionName")}.apk")))
            }
            else -> throw HttpError(404, "Not Found")
        }
    }

    private fun recordingAction(admin: Admin, r: Recording, m: String, action: String?, body: () -> JSONObject): Reply {
        val mine = corrections[admin.id].orEmpty()
        fun edited(extra: Pair<String, Any?>? = null) =
            ok("transcript" to r.transcript, "transcriptTimed" to r.transcriptTimed, "summary" to r.summary, extra ?: ("iCallRecSeq" to r.seq))
        fun timed() = r.transcriptTimed ?: throw HttpError(409, "통화 내용이 아직 없습니다.")
        return when {
            m == "GET" && action == null -> {
                SpeechToText.poll(r, mine)
                ok("iCallRecSeq" to r.seq, "vcCallType" to r.callType, "vcCustName" to r.custName, "vcCustContact" to r.custContact,
                    "dtCallStartDate" to r.callStartDate, "dtCallEndDate" to r.callEndDate, "iDurationSec" to r.durationSec,
                    "vcOrgFileName" to r.orgFileName, "vcRenFileName" to r.renFileName, "tTranscript" to r.transcript,
                    "tTranscriptTimed" to r.transcriptTimed, "tSummary" to r.summary, "tiAIStatus" to r.aiStatus)
            }
            m == "GET" && action == "audio-url" -> {
                if (!objects.containsKey(r.s3Key)) throw HttpError(404, "음성 파일이 없습니다.")
                ok("url" to presignedUrl(r.s3Key))
            }
            m != "POST" -> throw HttpError(404, "Not Found")
            action == "retranscribe" -> {
                SpeechToText.start(r, objects[r.s3Key])
                ok("iCallRecSeq" to r.seq, "tiAIStatus" to r.aiStatus)
            }
            action == "swap-speakers" -> { setTimed(r, swapSpeakers(timed())); edited() }
            action == "rediarize" -> { timed(); SpeechToText.rediarize(r); edited() }
            action == "correct-word" -> {
                val b = body()
                val from = b.optString("from").trim()
                val to = b.optString("to").trim()
                if (from.isEmpty()) throw HttpError(400, "바꿀 단어가 비어 있습니다.")
                val global = b.optString("scope") == "global"
                if (global) corrections.getOrPut(admin.id) { mutableMapOf() }[from] = to
                var changed = 0
                for (x in if (global) recordings.filter { it.adminId == admin.id } else listOf(r)) {
                    val before = x.transcriptTimed ?: x.transcript ?: continue
                    if (!before.contains(from)) continue
                    changed++
                    if (x.transcriptTimed != null) setTimed(x, replaceWord(before, from, to)) else x.transcript = replaceWord(before, from, to)
                    x.summary = x.summary?.replace(from, to)
                }
                edited("changed" to changed)
            }
            action == "summarize" -> {
                r.summary = Summarizer.summarize(r.transcriptTimed ?: r.transcript ?: throw HttpError(409, "통화 내용이 아직 없습니다."))
                ok("summary" to r.summary)
            }
            else -> throw HttpError(404, "Not Found")
        }
    }

    /** A recording from the fields of `POST call-recordings` (the seed uses them too). */
    private fun recordingOf(seq: Int, adminId: String, b: JSONObject): Recording {
        val contact = b.str("vcCustContact") ?: (1..3).joinToString("") { b.optString("vcCustContact$it") }.ifEmpty { null }
        val cust = customers.find { it.adminId == adminId && contact != null && it.digits == digits(contact) }
        return Recording(seq, adminId, b.optString("vcCallType", "OUT"), b.getString("vcS3Key"), b.str("vcCustName") ?: cust?.name,
            contact, b.str("dtCallStartDate"), b.str("dtCallEndDate"), b.optInt("iDurationSec"), b.str("vcOrgFileName"),
            b.str("vcRenFileName"), listOf("vcDeviceModel", "vcAndroidVer", "vcAppVersion").mapNotNull { b.str(it) }.joinToString(" / "))
    }

    private fun latest(admin: Admin, contact: String): Reply {
        val r = recordings.filter { it.adminId == admin.id && digits(it.custContact) == contact && contact.isNotEmpty() }
            .maxByOrNull { it.callStartDate ?: "" } ?: throw HttpError(404, "해당 번호의 녹취가 없습니다.")
        val t = touches.filter { it.adminId == admin.id && it.contact == contact && it.finalized }.maxByOrNull { it.eventDate ?: it.createdAt }
        return ok("seq" to r.seq, "custName" to r.custName, "callType" to r.callType, "callStartDate" to r.callStartDate,
            "durationSec" to r.durationSec, "summary" to r.summary,
            "latestTouch" to t?.let { obj("channel" to it.channel, "eventDate" to (it.eventDate ?: it.createdAt), "note" to (it.memo ?: it.aiNote)) })
    }

    private fun createTouch(admin: Admin, b: JSONObject): Reply {
        val contact = digits(b.getString("vcCustContact"))
        val cust = customers.find { it.adminId == admin.id && it.digits == contact }
            ?: throw HttpError(403, "분배받은 고객이 아닙니다.")
        val t = Touch((touches.maxOfOrNull { it.seq } ?: 0) + 1, admin.id, contact, b.str("vcCustName") ?: cust.name, b.getString("vcChannel"))
        var fileSeq = touches.flatMap { it.files }.maxOfOrNull { it.fileSeq } ?: 0
        b.optJSONArray("files")?.objects()?.forEach {
            val name = it.getString("fileName")
            fileSeq++
            t.files += TouchFile(fileSeq, name, it.str("mimeType"), if (it.has("size")) it.getLong("size") else null, "touches/${t.seq}/${fileSeq}_$name")
        }
        touches += t
        return ok("touchSeq" to t.seq, "uploads" to JSONArray(t.files.map {
            obj("fileSeq" to it.fileSeq, "s3Key" to it.s3Key, "presignedPutUrl" to presignedUrl(it.s3Key))
        }))
    }

    private fun timeline(admin: Admin, contact: String): Reply {
        val calls = recordings.filter { it.adminId == admin.id && contact.isNotEmpty() && digits(it.custContact) == contact }.map {
            obj("type" to "call", "seq" to it.seq, "time" to it.callStartDate, "callType" to it.callType,
                "durationSec" to it.durationSec, "summary" to it.summary, "aiStatus" to it.aiStatus)
        }
        val touched = touches.filter { it.adminId == admin.id && it.contact == contact && it.finalized }.map { t ->
            obj("type" to "touch", "seq" to t.seq, "time" to (t.eventDate ?: t.createdAt), "channel" to t.channel,
                "aiNote" to t.aiNote, "extractedText" to t.extractedText, "memo" to t.memo, "aiStatus" to t.aiStatus,
                "files" to JSONArray(t.files.map {
                    obj("fileSeq" to it.fileSeq, "fileName" to it.fileName, "mimeType" to it.mimeType,
                        "url" to presignedUrl(it.s3Key).takeIf { _ -> objects.containsKey(it.s3Key) })
                }))
        }
        return ok("items" to JSONArray((calls + touched).sortedByDescending { it.optString("time") }))
    }

    /**
     * Objects are checked only by comparing X-Amz-Signature with an HMAC of the key, and other
     * query fields are ignored. So one URL both reads and writes and never expires, unlike S3,
     * whose presigned URLs are signed for one HTTP method and carry an expiry. Errors also come
     * back as JSON with a detail field where S3 answers in XML, and a PUT here returns no ETag
     * header.
     */
    private fun storage(m: String, key: String, q: Map<String, String>, body: ByteArray): Reply {
        if (q["X-Amz-Signature"] != sign(key)) throw HttpError(403, "서명이 올바르지 않습니다.")
        return when (m) {
            "PUT" -> { objects[key] = body; Reply(200, ByteArray(0), "text/plain") }
            "GET" -> Reply(200, objects[key] ?: throw HttpError(404, "NoSuchKey"),
                URLConnection.guessContentTypeFromName(key) ?: "application/octet-stream")
            else -> throw HttpError(405, "Method Not Allowed")
        }
    }

    /** The admin of an issued, correctly signed, unexpired bearer token whose `sub` is that admin; else 401. */
    private fun auth(header: String?): Admin {
        val token = header?.removePrefix("Bearer")?.trim().orEmpty()
        val p = token.split(".")
        val sub = try {
            JSONObject(String(Base64.getUrlDecoder().decode(p[1]))).takeIf { p.size == 3 && p[2] == sign("${p[0]}.${p[1]}") &&
                it.getLong("exp") > System.currentTimeMillis() / 1000 }?.getString("sub")
        } catch (_: Exception) { null }
        return admins.find { it.id == sub && accessTokens[token] == sub }
            ?: throw HttpError(401, if (token.isEmpty()) "인증 정보가 없습니다." else "유효하지 않은 토큰입니다.")
    }

    /** A new pair: an HS256 JWT access token whose `sub` is the admin id, and an opaque refresh token. */
    private fun issue(a: Admin): JSONObject {
        val now = System.currentTimeMillis() / 1000
        val enc = Base64.getUrlEncoder().withoutPadding()
        val head = enc.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val claims = enc.encodeToString(obj("sub" to a.id, "name" to a.name, "iat" to now, "exp" to now + 3600,
            "jti" to UUID.randomUUID().toString()).toString().toByteArray())
        val access = "$head.$claims." + sign("$head.$claims")
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = a.id
        refreshTokens[refresh] = a.id
        return obj("access_token" to access, "refresh_token" to refresh, "token_type" to "bearer")
    }

    private fun sign(s: String): String = Base64.getUrlEncoder().withoutPadding().encodeToString(
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }.doFinal(s.toByteArray()))

    /** Seconds of silent 8 kHz 8-bit mono WAV: the seeded recordings' audio. */
    private fun wav(sec: Int): ByteArray {
        val n = 8000 * maxOf(sec, 1)
        val b = ByteBuffer.wrap(ByteArray(44 + n) { 128.toByte() }).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + n).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(8000).putInt(8000).putShort(1).putShort(8).put("data".toByteArray()).putInt(n)
        return b.array()
    }

    private fun datesIn(text: String): String = Regex("""\{(today|ymd|yymmdd)-(\d+)\}""").replace(text) {
        val d = LocalDate.now().minusDays(it.groupValues[2].toLong())
        d.format(DateTimeFormatter.ofPattern(when (it.groupValues[1]) { "today" -> "yyyy-MM-dd"; "ymd" -> "yyyyMMdd"; else -> "yyMMdd" }))
    }

    private fun json(o: JSONObject, code: Int = 200) = Reply(code, o.toString().toByteArray())
    private fun ok(vararg kv: Pair<String, Any?>) = json(obj(*kv))
}

/** A JSON object; a null value is sent as JSON null, as the backend does. */
fun obj(vararg kv: Pair<String, Any?>): JSONObject = JSONObject().apply { kv.forEach { (k, v) -> put(k, v ?: JSONObject.NULL) } }

fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }
fun JSONObject.str(k: String): String? = if (isNull(k)) null else optString(k)
/** A string, or an array of lines joined with newlines. */
fun JSONObject.text(k: String): String? = optJSONArray(k)?.let { a -> (0 until a.length()).joinToString("\n") { a.getString(it) } } ?: str(k)

fun digits(s: String?): String = s.orEmpty().filter { it.isDigit() }

/** The bytes as text, if they are UTF-8 without control characters; else null. */
fun utf8Text(bytes: ByteArray): String? = try {
    Charsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString()
        .takeIf { s -> s.isNotBlank() && s.none { it < ' ' && it !in "\n\r\t" } }
} catch (_: CharacterCodingException) { null }

/** Timed lines `start|end|speaker|text` as (speaker, text) pairs; other lines as ("", line) or "speaker: text". */
fun turnsOf(transcript: String): List<Pair<String, String>> = transcript.lines().filter { it.isNotBlank() }.map { line ->
    val p = line.split("|", limit = 4)
    if (p.size == 4 && p[0].trim().toIntOrNull() != null) p[2].trim() to p[3].trim()
    else Regex("""^(\S{1,6}):\s*(.*)$""").find(line.trim())?.let { it.groupValues[1] to it.groupValues[2] } ?: ("" to line.trim())
}

/** The plain transcript of timed lines: one "speaker: text" line per segment. */
fun plainOf(timed: String): String = turnsOf(timed).joinToString("\n") { (s, t) -> if (s.isEmpty()) t else "$s: $t" }

fun setTimed(r: Recording, timed: String) {
    r.transcriptTimed = timed
    r.transcript = plainOf(timed)
}

/** Replaces [from] in the text of each line (never in a timed line's times or speaker). */
fun replaceWord(transcript: String, from: String, to: String): String = transcript.lines().joinToString("\n") { line ->
    val p = line.split("|", limit = 4)
    if (p.size == 4 && p[0].trim().toIntOrNull() != null) p.take(3).joinToString("|") + "|" + p[3].replace(from, to)
    else line.replace(from, to)
}

/** Swaps the two speakers of timed lines (나 and 고객 when there are not two). */
fun swapSpeakers(timed: String): String {
    val lines = timed.lines().map { it.split("|", limit = 4) }
    val labels = lines.filter { it.size == 4 }.map { it[2].trim() }.distinct()
    val (a, b) = if (labels.size == 2) labels[0] to labels[1] else "나" to "고객"
    return lines.joinToString("\n") { p ->
        if (p.size < 4) p.joinToString("|")
        else listOf(p[0], p[1], when (p[2].trim()) { a -> b; b -> a; else -> p[2] }, p[3]).joinToString("|")
    }
}
