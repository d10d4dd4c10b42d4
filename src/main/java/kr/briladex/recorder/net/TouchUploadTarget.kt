/*
 * Links a file's sequence number to its S3 object key and presigned PUT URL.
 */
package kr.briladex.recorder.net

data class TouchUploadTarget(
    val fileSeq: Int,
    val s3Key: String,
    val presignedPutUrl: String
)
