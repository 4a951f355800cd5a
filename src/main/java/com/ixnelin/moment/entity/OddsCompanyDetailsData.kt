package com.ixnelin.moment.entity

/** The odds changes of one e-sports index kind, every company's, newest first. */
class OddsCompanyDetailsData : BaseResData() {
    var data: List<OddsChangeBean>? = null

    class OddsChangeBean {
        var company_name: String? = null
        var score: String? = null
        var small_score: String? = null
        var handicap: String? = null
        var change_time: Int = 0
    }
}
