/*
 * Fetches live-room details for a LiveActivity and passes the parsed LiveDetailsData to a
 * LiveDetailView. Each method posts a form body holding only member_id to either a match detail
 * path or the anchor path. The methods differ in how they hand results to the view. The first two
 * send errors to showError and show any parsed response whatever its code. The last two ignore
 * errors and forward only responses with code 200, each to a different view method.
 */
package app.battle.analyse

import com.ixnelin.moment.entity.live.LiveDetailsData
import com.ixnelin.moment.module.live.LiveActivity
import com.ixnelin.moment.net.OkClientHelper

import com.ixnelin.moment.callback.ErrorMessageExtractor
import com.ixnelin.moment.callback.NetCallback

import okhttp3.FormBody

/**
 * 直播详情Presenter
 * 负责处理直播详情相关的网络请求和数据绑定
 */
class LiveDetailPresenter(
    private val activity: LiveActivity,
    private val view: LiveDetailView
) {

    /**
     * 加载直播详情
     *
     * @param sportName 体育项目名称
     * @param matchId 比赛ID
     * @param memberId 用户ID
     */
    fun loadMatchLiveDetail(
        sportName: String?,
        matchId: String?,
        memberId: String?
    ) {
        // Null sportName or matchId become the text "null" inside the path.
        val url = "get_match/$sportName/detail/$matchId"
        val build = FormBody.Builder().add("member_id", "$memberId").build()

        OkClientHelper.post(activity, url, build, LiveDetailsData::class.java, object : NetCallback {
            override fun onError(error: Any?) {
                // The error object is turned into display text by ErrorMessageExtractor before it
                // reaches the view.
                view.showError(ErrorMessageExtractor.extract(error))
            }

            override fun onSuccess(response: Any?) {
                val infoData = response as LiveDetailsData
                // showDetail also receives responses whose code is not 200; loadLiveDetail filters
                // these out.
                view.showDetail(infoData)

            }
        })

    }

    /**
     * 加载主播直播详情
     *
     */
    fun loadAnchorLiveDetail(
        memberId: String?
    ) {
        // The anchor endpoint has a fixed path, so only member_id selects whose live detail is
        // returned.
        val url = "anchor/live/detail"
        val build = FormBody.Builder().add("member_id", "$memberId").build()

        OkClientHelper.post(activity, url, build, LiveDetailsData::class.java, object : NetCallback {
            override fun onError(error: Any?) {
                view.showError(ErrorMessageExtractor.extract(error))
            }

            override fun onSuccess(response: Any?) {
                val infoData = response as LiveDetailsData
                view.showDetail(infoData)

            }
        })

    }

    /**
     * 加载直播详情
     */
    fun loadLiveDetail(
        matchId: String?,
        sportName: String?,
        memberId: String?

    ) {
        // The anchor path is chosen only when both sportName and matchId are null. If just one is
        // null, the match path is still used, so sportName "football" with a null matchId gives
        // "get_match/football/detail/null".
        val url =
            if (sportName == null && matchId == null) "anchor/live/detail"
            else "get_match/$sportName/detail/$matchId"
        val build = FormBody.Builder().add("member_id", "$memberId").build()

        OkClientHelper.post(activity, url, build, LiveDetailsData::class.java, object : NetCallback {
            override fun onError(error: Any?) {
                // Failures are dropped here, and the view is never told.
                return
            }

            override fun onSuccess(response: Any?) {
                val infoData = response as LiveDetailsData
                // Responses with any code other than 200 are dropped as well.
                if (infoData.code == 200) view.showLiveDetail(infoData)

            }
        })

    }

    /**
     * 加载直播详情
     */
    fun loadMatchDetailWithCallback(
        matchId: String?,
        sportName: String?,
        memberId: String?,
        newMatchId: String?,
        newSportType: String?
    ) {
        // This is the same URL as loadMatchLiveDetail, but the result goes to showMatchDetail
        // together with the two extra ids.
        val url = "get_match/$sportName/detail/$matchId"
        val build = FormBody.Builder().add("member_id", "$memberId").build()

        OkClientHelper.post(activity, url, build, LiveDetailsData::class.java, object : NetCallback {
            override fun onError(error: Any?) {
                // As in loadLiveDetail, errors are ignored and the view is not notified.
                return
            }

            override fun onSuccess(response: Any?) {
                val data = response as LiveDetailsData
                // newMatchId and newSportType are never sent to the server. They are only passed on
                // to the view.
                if (data.code == 200) view.showMatchDetail(data, newMatchId, newSportType)

            }
        })

    }


}
