/*
 * Pairs a created touch's sequence number with its list of file upload targets.
 */
package kr.briladex.recorder.net

data class TouchCreated(
    val touchSeq: Int,
    val uploads: List<TouchUploadTarget>
)
