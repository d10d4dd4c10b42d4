package kr.briladex.recorder.net

// 담당자 검색 항목
data class CustomerItem(
    val iRequestSeq: Int, val vcName: String,
    val vcPhoneNumber1: String, val vcPhoneNumber2: String,
    val vcPhoneNumber3: String, val dtDivisionDate: String?
)
