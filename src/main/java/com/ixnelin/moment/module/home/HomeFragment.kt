/*
 * Builds a home feed with a header (banner, a horizontally snapping strip and a three-way type
 * filter) above a two-column grid of entries. Data comes from the "new_indexs" request in
 * loadData, or at start from the JSON copy that a successful response saves in preferences. Both
 * go through renderData, which refills the banner, strip and grid lists that the adapters hold by
 * reference. headview must be inflated in initView before initData or initListener touch it, and
 * the adapters built in initData must exist before initListener attaches click handlers. Each
 * click first closes the floating video window, then opens the live or replay screen.
 */
package com.ixnelin.moment.module.home

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ixnelin.moment.R
import com.ixnelin.moment.base.BaseFrag
import com.ixnelin.moment.base.adapter.BannerHolderAdapter
import com.ixnelin.moment.base.adapter.QuickAdapter
import com.ixnelin.moment.base.adapter.ViewHolderHelper
import com.ixnelin.moment.callback.NetCallback
import com.ixnelin.moment.entity.LiveInfoBean
import com.ixnelin.moment.entity.RecommendHotLiveData
import com.ixnelin.moment.entity.live.TVUser
import com.ixnelin.moment.event.EventReceiver
import com.ixnelin.moment.module.live.LiveActivity
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.utils.Prefs as SpUtils
import com.ixnelin.moment.utils.TimeUtils
import com.ixnelin.moment.utils.ScreenUtils as UnitUtils
import com.ixnelin.moment.widget.TransLayout
import com.github.rubensousa.gravitysnaphelper.GravitySnapRecyclerView
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.RectangleIndicator

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.yhao.floatwindow.FloatWindow
import org.jetbrains.anko.internals.AnkoInternals

class HomeFragment : BaseFrag(), EventReceiver {
    /**
     * Header inflated in initView and handed to the grid adapter. The selected state of its filter
     * buttons is the only record of the active filter, and renderData reads it back after each
     * load.
     */
    private lateinit var headview: View
    /**
     * Grid adapter over _list, created in initData; it also owns the header row.
     */
    private lateinit var adapter: QuickAdapter<LiveInfoBean>
    /**
     * Strip adapter over snapData, created in initData.
     */
    private lateinit var snapAdapter: QuickAdapter<LiveInfoBean>

    /**
     * Grid contents after filtering. Both adapters keep this same list object, so it is cleared
     * and refilled, never replaced.
     */
    val _list by lazy { mutableListOf<LiveInfoBean>() }
    val snapData by lazy { mutableListOf<LiveInfoBean>() }
    val bannerData by lazy { mutableListOf<LiveInfoBean>() }
    /**
     * Starts true so the first onResume fetches. onEvent rewrites it on every event.
     */
    private var needRefresh = true
    /**
     * Unfiltered recommend list from the last render, kept so filter clicks can refilter without a
     * new request. It is null until the first render, and filterList then leaves the grid empty.
     */
    private var recommendList: List<LiveInfoBean>? = null

    override fun layoutId(): Int {
        return R.layout.fragment_home
    }

    private fun loadData(buffer: Int) {
        OkClientHelper.instance.get(activity, "new_indexs", RecommendHotLiveData::class.java, object : NetCallback {

            override fun onFail(simpleResult: Any?) {
                // A failure only stops the spinner. The error page appears only when the grid is
                // empty, so a failed pull-to-refresh keeps cached or earlier content.
                view?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false
                if (_list.isEmpty()) {
                    view?.findViewById<TransLayout>(R.id.trans_layout)?.showError()
                }
            }

            override fun onSuccess(simpleResult: Any) {
                view?.findViewById<TransLayout>(R.id.trans_layout)?.showContent()
                view?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false
                // renderData ignores non-200 results, and only code 200 responses are saved under
                // "home_cached_data", the key initData reads on the next start.
                renderData(simpleResult as RecommendHotLiveData)
                if (simpleResult.code == 200) SpUtils.put(context, "home_cached_data", com.alibaba.fastjson.JSON.toJSONString(simpleResult))
            }
        })
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun renderData(listResult: RecommendHotLiveData?) {
        if (listResult == null) return
        if (listResult.code == 200) {
            val data = listResult.data
            if (data != null) {

                val bannerList = data.banner
                // Stored before filtering so later filter clicks work from the same list.
                recommendList = data.recommend

                // 判断是否需要显示筛选按钮
                val hasType1 = recommendList?.any { it.type == "1" } == true
                // Evaluated only when hasType1 holds, so the filter row shows only if both type
                // "1" and type "2" entries exist. Example: types 1, 1, 3 hide the row.
                val hasType2 = hasType1 && recommendList?.any { it.type == "2" } == true

                if (hasType1 && hasType2) {
                    headview.findViewById<LinearLayout>(R.id.filter_container).isVisible = true
                } else {
                    // Resets the choice to "all", so that when the row reappears later the grid
                    // starts unfiltered.
                    headview.findViewById<LinearLayout>(R.id.filter_container).isVisible = false
                    headview.findViewById<LinearLayout>(R.id.filter_all).isSelected = true
                    headview.findViewById<LinearLayout>(R.id.filter_football).isSelected = false
                    headview.findViewById<LinearLayout>(R.id.filter_basketball).isSelected = false
                }

                // 应用过滤
                val filterType = if (headview.findViewById<LinearLayout>(R.id.filter_all).isSelected) {
                    0
                } else if (headview.findViewById<LinearLayout>(R.id.filter_football).isSelected) {
                    1
                } else if (headview.findViewById<LinearLayout>(R.id.filter_basketball).isSelected) {
                    2
                } else 0
                // Must follow the visibility step above: with the row hidden, filterList ignores
                // the type and shows everything.
                filterList(filterType)

                // Banner
                bannerData.clear()
                bannerData.addAll(bannerList)
                // Hands the banner the same list object that was just refilled.
                headview.findViewById<Banner<LiveInfoBean, BannerHolderAdapter<LiveInfoBean>>>(R.id.header_banner).setDatas(bannerData)

                // 热门赛事
                snapData.clear()
                // A null or empty hot_matches leaves the strip empty, and the block below then
                // hides it.
                data.hot_matches?.let {
                    if (it.isNotEmpty()) {
                        snapData.addAll(it)
                    }
                }
                // Arrows are reset as for the first position. "Next" is highlighted only with more
                // than two items, matching the snap listener's rule at position 0; for example, 3
                // items gives true and 2 gives false.
                headview.findViewById<ImageView>(R.id.nextIv).isSelected = snapData.size > 2
                headview.findViewById<ImageView>(R.id.lastIv).isSelected = false
                snapAdapter.notifyDataSetChanged()
            }

            // 热门比赛
            if (snapData.isEmpty()) {
                // Both the strip and its title row are hidden when there is nothing to show.
                headview.findViewById<GravitySnapRecyclerView>(R.id.snap_recycler_view).isGone = true
                headview.findViewById<LinearLayout>(R.id.snap_title_lay).isGone = true
            } else {
                headview.findViewById<GravitySnapRecyclerView>(R.id.snap_recycler_view).isVisible = true
                headview.findViewById<LinearLayout>(R.id.snap_title_lay).isVisible = true
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun filterList(type: Int) {
        _list.clear()
        
        recommendList?.let { list ->
            if (headview.findViewById<LinearLayout>(R.id.filter_container).isVisible) {
                when (type) {
                    1 -> {
                        _list.addAll(list.filter { it.type == "1" })
                    }
                    2 -> {
                        _list.addAll(list.filter { it.type == "2" })
                    }
                    else -> {
                        val realLiveCount = list.count { it.video_type == 0 }
                        if (realLiveCount < 5) {
                            _list.addAll(list)
                        } else {
                            _list.addAll(list.filter { it.video_type == 0 })
                        }
                    }
                }
            } else {
                _list.addAll(list)
            }
        }
        // Notifies even when the list is left empty, so the grid clears.
        adapter.notifyDataSetChanged()
    }

    /**
     * Wires the banner, then creates both adapters, then renders any cached data.
     */
    override fun initData() {
        headview.findViewById<Banner<LiveInfoBean, BannerHolderAdapter<LiveInfoBean>>>(R.id.header_banner).addBannerLifecycleObserver(this).setAdapter(object :
            BannerHolderAdapter<LiveInfoBean>(bannerData) {
            // For a live, non-ad entry the caption is the league name (falling back to
            // league_name_zh), a space, then the home and away names joined with no separator.
            // Other entries show their title.
            override fun onBindView(d: ViewHolderHelper, bean: LiveInfoBean?, position: Int, listSize: Int) {
                Glide.with(requireContext()).load(bean?.cover).apply(RequestOptions().placeholder(R.drawable.bg_banner_default)).into(d.getImageView(R.id.item_video_icon))
                d.getTextView(R.id.item_video_title).text =
                    if (bean?.video_type == 0 && bean.ad_type == 0) {
                        "${bean.league_name ?: bean.league_name_zh} ${bean.home_name_zh ?: bean.home_team_zh}${bean.away_name_zh ?: bean.away_team_zh}"
                    } else {
                        bean?.title
                    }
            }
        }).setOnBannerListener { data, position ->
            FloatWindow.get("float_window_video")?.let {
                FloatWindow.destroy("float_window_video")
            }
            val bean = data as LiveInfoBean
            // jump_type 2 opens the url with an external viewer. Any exception, such as no app to
            // handle the intent, is caught and the click does nothing.
            if (bean.jump_type == 2) {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(bean.url)))
                } catch (e: Exception) {
                }
            } else if (bean.jump_type == 1) {
                // jump_type 1 opens LiveActivity carrying only the member id.
                try {
                    AnkoInternals.internalStartActivity(
                        requireActivity(), LiveActivity::class.java, arrayOf(
                            "data" to TVUser().apply {
                                member_id = bean.member_id
                            }
                        )
                    )
                } catch (e: Exception) {
                }
            } else {
                // For any other jump_type, ad entries (ad_type not 0) do nothing. Live entries
                // open LiveActivity with tournament, member, url, state and type. The rest open
                // ReplayActivity.
                if (bean.ad_type == 0) {
                    if (bean.video_type == 0) {
                        AnkoInternals.internalStartActivity(
                            requireActivity(), LiveActivity::class.java, arrayOf(
                                "" to bean.tournament_id,
                                "data" to TVUser().apply {
                                    member_id = bean.member_id
                                    url = bean.url
                                },
                                "state" to bean.state,
                                "type" to bean.type
                            )
                        )
                    } else {
                        // Before ReplayActivity opens, the current grid list (not the banner list)
                        // is appended to the collection returned by shareElements().
                        shareElements().addAll(_list)
                        AnkoInternals.internalStartActivity(
                            requireActivity(),
                            ReplayActivity::class.java,
                            arrayOf(
                                "url" to bean.video_url,
                                "" to bean.id
                            )
                        )
                    }
                }
            }
        }.setIndicator(RectangleIndicator(requireContext())).setIndicatorGravity(IndicatorConfig.Direction.RIGHT)
            // The colour's text is empty: parseColor throws, and the indicator keeps its default colour.
            .apply { runCatching { setIndicatorSelectedColor(Color.parseColor("")) } }.setIndicatorMargins(
                IndicatorConfig.Margins(
                    0,
                    0,
                    UnitUtils.dpToPx(requireContext(), 20f).toInt(),
                    UnitUtils.dpToPx(requireContext(), 10f).toInt()
                )
            )

        // The header is passed in, so adapter positions include the header row.
        adapter = object : QuickAdapter<LiveInfoBean>(activity, R.layout.item_home_live, _list, headview) {
            override fun convert(d: ViewHolderHelper, bean: LiveInfoBean?) {
                // The item's position is read from the view's tag as an Int and used only to pick
                // the margin layout.
                val position = d.itemView.tag as Int
                val layoutParams = d.getViewById(R.id.item_home_live).layoutParams as LinearLayout.LayoutParams
                // Odd and even positions get mirrored margins: odd positions get 8dp start and
                // 12dp end, even positions get 12dp start and 8dp end.
                if (position % 2 == 1) {
                    layoutParams.marginStart = UnitUtils.dpToPx(activity!!, 8f).toInt()
                    layoutParams.marginEnd = UnitUtils.dpToPx(activity!!, 12f).toInt()
                } else {
                    layoutParams.marginEnd = UnitUtils.dpToPx(activity!!, 8f).toInt()
                    layoutParams.marginStart = UnitUtils.dpToPx(activity!!, 12f).toInt()
                }

                // 视频封面
                Glide.with(context).load(bean?.cover).into(d.getImageView(R.id.item_live_image))
                d.getViewById(R.id.item_peep_tag).isGone = true

                // The changed margins take effect only once the params are assigned back to the
                // view.
                d.getViewById(R.id.item_home_live).layoutParams = layoutParams

                // 头像
                Glide.with(requireContext()).asBitmap().load(bean?.face).apply(RequestOptions().placeholder(R.mipmap.ic_avatar_default)).transform(CircleCrop())
                    .into(d.getImageView(R.id.item_live_icon))

                // 昵称
                d.getTextView(R.id.item_live_name).text =
                    if (bean?.video_type == 0) (bean.username?.ifEmpty {
                        bean.nickname
                    } ?: bean.nickname) else (bean?.nickname?.ifEmpty {
                        bean.username
                    } ?: bean?.username)

                d.getViewById(R.id.item_live_ai_tag).isGone = true

                // 欣赏人数
                if (bean?.video_type == 0) {
                    // A null viewer count is passed as an empty string. Only live entries show the
                    // count and the item_ai_tag view; item_appreciate_lay is hidden in both
                    // branches.
                    d.getTextView(R.id.item_appreciator_num).text = UnitUtils.formatCount(bean.viewer ?: "")
                    d.getViewById(R.id.item_appreciate_lay).isGone = true
                    d.getTextView(R.id.item_live_title).text = "${bean.league_name_zh} ${bean.home_team_zh}${bean.away_team_zh}"
                    d.getTextView(R.id.item_appreciator_num).isVisible = true
                    d.getViewById(R.id.item_ai_tag).isVisible = true
                } else {
                    d.getTextView(R.id.item_live_title).text = bean?.title
                    d.getViewById(R.id.item_appreciate_lay).isGone = true
                    d.getTextView(R.id.item_appreciator_num).isGone = true
                    d.getViewById(R.id.item_ai_tag).isGone = true
                }

            }
        }
        // The cast needs the GridLayoutManager that initView installs. Positions the adapter
        // reports as full span take both columns, the rest take one.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager.apply {
            (this as GridLayoutManager).setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (adapter.isFullSpan(position)) 2 else 1
                }
            })
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Each card is 43% of the screen width, with a 2.8% margin. Example: a 1080px wide screen
        // gives 464px cards and 30px margins.
        snapAdapter = object : QuickAdapter<LiveInfoBean>(activity, R.layout.item_home_snap, snapData) {
            val itemWidth = (requireContext().resources.displayMetrics.widthPixels * 0.43).toInt()
            val itemMargin = (requireContext().resources.displayMetrics.widthPixels * 0.028).toInt()

            override fun convert(d: ViewHolderHelper, item: LiveInfoBean?) {
                val layoutParams = d.itemView.layoutParams as RecyclerView.LayoutParams
                val position = d.itemView.tag as Int
                // Only the last card also gets an end margin, so the strip's right edge matches
                // its left inset.
                if (position == snapData.size - 1) {
                    layoutParams.marginEnd = itemMargin
                } else {
                    layoutParams.marginEnd = 0
                }
                layoutParams.marginStart = itemMargin
                layoutParams.width = itemWidth

                if (item?.video_type == 0) {
                    d.getTextView(R.id.item_match_title).text = item.league_name_zh
                    // match_time_int is used unless it is 0, in which case start_time_int is used.
                    // Newlines in the formatted time are replaced by spaces so it fits on one
                    // line.
                    d.getTextView(R.id.item_match_desc).text = TimeUtils.getScheduleTime(if (item.match_time_int == 0) item.start_time_int else item.match_time_int).replace("\n", " ")
                    d.getTextView(R.id.item_main_team_name).text = item.home_team_zh
                    d.getTextView(R.id.item_guest_team_name).text = item.away_team_zh
                    d.getTextView(R.id.item_main_team_score).text = item.home_score
                    d.getTextView(R.id.item_guest_team_score).text = item.away_score

                    // 主队
                    Glide.with(requireContext()).load(item.home_logo).apply(
                        RequestOptions().placeholder(
                            when (item.type) {
                                "1" -> {
                                    R.mipmap.ic_team_logo_type1
                                }
                                "2" -> {
                                    R.mipmap.ic_team_logo_type2
                                }
                                "8" -> {
                                    R.mipmap.ic_team_logo_type8
                                }
                                "9" -> {
                                    R.mipmap.ic_team_logo_type9
                                }
                                "10" -> {
                                    R.mipmap.ic_team_logo_type10
                                }
                                "11" -> {
                                    R.mipmap.ic_team_logo_type11
                                }
                                else -> {
                                    R.mipmap.ic_team_logo_default
                                }
                            }
                        )
                    ).into(d.getImageView(R.id.item_main_team_icon))
                    // 客队
                    Glide.with(requireContext()).load(item.away_logo).apply(
                        RequestOptions().placeholder(
                            when (item.type) {
                                "1" -> {
                                    R.mipmap.ic_team_logo_type1
                                }
                                "2" -> {
                                    R.mipmap.ic_team_logo_type2
                                }
                                "8" -> {
                                    R.mipmap.ic_team_logo_type8
                                }
                                "9" -> {
                                    R.mipmap.ic_team_logo_type9
                                }
                                "10" -> {
                                    R.mipmap.ic_team_logo_type10
                                }
                                "11" -> {
                                    R.mipmap.ic_team_logo_type11
                                }
                                else -> {
                                    R.mipmap.ic_team_logo_default
                                }
                            }
                        )
                    ).into(d.getImageView(R.id.item_guest_team_icon))

                    d.getViewById(R.id.item_main_live_image).isGone = true
                } else {
                    // Non-live entries show the live image, put their cover into the guest icon
                    // slot, use the title and clear the time text.
                    d.getViewById(R.id.item_main_live_image).isVisible = true
                    Glide.with(requireContext()).load(item!!.cover).into(d.getImageView(R.id.item_guest_team_icon))
                    d.getTextView(R.id.item_match_title).text = item.title
                    d.getTextView(R.id.item_match_desc).text = ""
                }


            }
        }
        headview.findViewById<GravitySnapRecyclerView>(R.id.snap_recycler_view).adapter = snapAdapter

        // The cached copy is rendered once the adapters and the banner's adapter are set.
        try {
            // When no cached data is stored, nothing renders. Any exception from parsing or
            // rendering is caught, leaving the page blank until loadData answers.
            SpUtils.get(context, "home_cached_data", null)?.let {
                renderData(com.alibaba.fastjson.JSON.parseObject(it, RecommendHotLiveData::class.java))
            }
        } catch (e: Exception) {
        }
    }

    override fun initListener() {
        // Pull-to-refresh always refetches, whatever needRefresh holds.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            loadData(0)
        }
        adapter.setOnItemClickListener { _, position ->
            FloatWindow.get("float_window_video")?.let {
                FloatWindow.destroy("float_window_video")
            }
            // Routing follows the banner's default branch but has no ad check: live entries open
            // LiveActivity, all others open ReplayActivity.
            if (_list[position].video_type == 0) {
                AnkoInternals.internalStartActivity(
                    requireActivity(), LiveActivity::class.java, arrayOf(
                        "" to _list[position].tournament_id,
                        "data" to TVUser().apply {
                            member_id = _list[position].member_id
                            url = _list[position].url
                        },
                        "state" to _list[position].state,
                        "type" to _list[position].type
                    )
                )
            } else {
                shareElements().addAll(_list)
                AnkoInternals.internalStartActivity(
                    requireActivity(), ReplayActivity::class.java, arrayOf(
                        "url" to _list[position].video_url,
                        "" to _list[position].id
                    )
                )
            }
        }

        snapAdapter.setOnItemClickListener { _, position ->
            FloatWindow.get("float_window_video")?.let {
                FloatWindow.destroy("float_window_video")
            }
            // Strip entries always open LiveActivity, whatever their video_type.
            AnkoInternals.internalStartActivity(
                requireActivity(), LiveActivity::class.java, arrayOf(
                    "" to snapData[position].tournament_id,
                    "data" to TVUser().apply {
                        member_id = snapData[position].member_id
                        url = snapData[position].url
                    },
                    "state" to snapData[position].state,
                    "type" to snapData[position].type
                )
            )
        }

        requireView().findViewById<ConstraintLayout>(R.id.home_search_lay).setOnClickListener {
            // Opens the search screen with no extras.
            AnkoInternals.internalStartActivity(requireActivity(), SearchMatchActivity::class.java, arrayOf())
        }

        headview.findViewById<ImageView>(R.id.lastIv).setOnClickListener {
            headview.findViewById<GravitySnapRecyclerView>(R.id.snap_recycler_view).snapToPreviousPosition(true)
        }
        headview.findViewById<ImageView>(R.id.nextIv).setOnClickListener {
            headview.findViewById<GravitySnapRecyclerView>(R.id.snap_recycler_view).snapToNextPosition(true)
        }
        headview.findViewById<GravitySnapRecyclerView>(R.id.snap_recycler_view).setSnapListener { position ->
            headview.findViewById<ImageView>(R.id.nextIv).isSelected = position < snapData.size - 2
            headview.findViewById<ImageView>(R.id.lastIv).isSelected = position >= 1
        }

        headview.findViewById<LinearLayout>(R.id.filter_all).setOnClickListener {
            // Clicking the already selected button does nothing. filterList takes the type
            // directly, so it can run before the flags change; the flags matter for renderData,
            // which reapplies this choice after each load.
            if (!it.isSelected) {
                filterList(0)
                it.isSelected = true
                headview.findViewById<LinearLayout>(R.id.filter_football).isSelected = false
                headview.findViewById<LinearLayout>(R.id.filter_basketball).isSelected = false
            }
        }
        headview.findViewById<LinearLayout>(R.id.filter_football).setOnClickListener {
            if (!it.isSelected) {
                filterList(1)
                it.isSelected = true
                headview.findViewById<LinearLayout>(R.id.filter_basketball).isSelected = false
                headview.findViewById<LinearLayout>(R.id.filter_all).isSelected = false
            }
        }
        headview.findViewById<LinearLayout>(R.id.filter_basketball).setOnClickListener {
            if (!it.isSelected) {
                filterList(2)
                it.isSelected = true
                headview.findViewById<LinearLayout>(R.id.filter_football).isSelected = false
                headview.findViewById<LinearLayout>(R.id.filter_all).isSelected = false
            }
        }
    }

    override fun initView() {
        // Must be set before initData, which casts this manager to add the span lookup.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(activity, 2)
        // The grid is passed as parent only for layout params; attach is false because the adapter
        // places the header itself.
        headview = LayoutInflater.from(activity).inflate(R.layout.item_home_live_head, requireView().findViewById(R.id.recyclerView), false)
        // Preselects "all" so the first render filters with type 0.
        headview.findViewById<LinearLayout>(R.id.filter_all).isSelected = true
    }

    override fun onResume() {
        super.onResume()
        // Refetches on every resume while needRefresh is true.
        if (needRefresh) {
            loadData(0)
        }
    }

    override fun onEvent(type: Int) {
        // A type 4 event arriving while needRefresh is false reloads at once if the fragment is
        // resumed.
        if (type == 4 && !needRefresh) {
            if (isResumed) {
                loadData(0)
            }
        }
        // Type 4 turns refetch-on-resume on and any other type turns it off. Example: event 3
        // stops reloads; a later event 4 while resumed loads immediately and restores them.
        needRefresh = type == 4
    }
}
