/*
 * Holds a file's required name, plus a MIME type and size that may be null.
 */
package kr.briladex.recorder.net

data class TouchFileMeta(
    val fileName: String,
    val mimeType: String?,
    val size: Long?
)
