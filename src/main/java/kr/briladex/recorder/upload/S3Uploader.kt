package kr.briladex.recorder.upload

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** presigned URL 로 S3 에 직접 PUT 한다. */
object S3Uploader {
    /**
     * The write timeout is the longest because a whole recording goes up as one request body.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    @Throws(IOException::class)
    fun putBytesToPresignedUrl(bytes: ByteArray, url: String) {
        // A null media type means OkHttp sends the body with no Content-Type header.
        val req = Request.Builder().url(url).put(bytes.toRequestBody(null)).build()
        client.newCall(req).execute().use { res ->
            if (!res.isSuccessful) throw IOException("S3 업로드 실패 (HTTP ${res.code})")
        }
    }
}
