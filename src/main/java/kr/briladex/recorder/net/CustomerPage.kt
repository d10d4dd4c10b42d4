package kr.briladex.recorder.net

// 담당자 목록 페이지
data class CustomerPage(val hasMore: Boolean, val items: List<CustomerItem>)
