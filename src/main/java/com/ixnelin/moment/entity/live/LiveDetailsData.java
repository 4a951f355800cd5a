/*
 * Holds a live-room details response: LiveDetailsData.data is a LiveDetailsEntity, which carries
 * two LiveDetailsBean slots, detail and data, plus a TVUser list under more. LiveDetailsBean is a
 * flat store of room, stream, user and match fields; each field has a plain getter and setter, and
 * values pass in and out unchanged. Several fields are declared after the accessors near the end
 * of the class, which Java allows, so the full field set spans the whole class body. Int fields
 * read 0 and String fields null until set.
 */
package com.ixnelin.moment.entity.live;

import com.ixnelin.moment.entity.BaseResData;

import java.util.List;

public class LiveDetailsData extends BaseResData {

    /**
     * Null until setData runs; the nested entity's own fields are null as well until set.
     */
    private LiveDetailsEntity data;

    public LiveDetailsEntity getData() {
        return data;
    }

    public void setData(LiveDetailsEntity data) {
        this.data = data;
    }

    public static class LiveDetailsEntity {

        /**
         * detail and data are two separate references of the same type; nothing here fills one
         * from the other, so a reader has to pick whichever slot holds a value.
         */
        private LiveDetailsBean detail;
        private LiveDetailsBean data;
        /**
         * Null when never set; getMore returns the same list object that was passed to setMore.
         */
        private List<TVUser> more;

        public LiveDetailsBean getDetail() {
            return detail;
        }

        public void setDetail(LiveDetailsBean detail) {
            this.detail = detail;
        }

        public LiveDetailsBean getData() {
            return data;
        }

        public void setData(LiveDetailsBean data) {
            this.data = data;
        }

        public List<TVUser> getMore() {
            return more;
        }

        public void setMore(List<TVUser> more) {
            this.more = more;
        }

    }

    public static class LiveDetailsBean {
        /**
         * is_game, state and is_live are int codes, not booleans; an unset one reads 0, which
         * cannot be told apart from a sent 0.
         */
        private int is_game;//游戏状态
        private String member_id;
        private String video;
        private String league_id;
        private String league_name;
        /**
         * match_time_int and start_time_int are ints kept alongside the String times on_time and
         * start_time; nothing here keeps an int and a String in step, so setting one leaves the
         * other unchanged.
         */
        private int match_time_int;  //比赛开赛时间
        private String on_time;  //直播开始时间
        private String analysis_url;//统计信息url
        private String lineup_url;//赛程url
        private String league_name_zh;/* 赛事中文简称*/
        private String avatar;
        private String color;
        private String face;
        /**
         * is_authorized is a String while is_follow, is_friend and is_friend_authorized are ints,
         * so a comparison must match the type: equals on the String, == on the ints.
         */
        private String is_authorized;
        private int is_follow;
        private int is_friend;
        private int is_friend_authorized;
        private String room_notice_new;
        /**
         * room_user_num, like viewer, is a count held as a String; it must be parsed before
         * arithmetic and may be null or non-numeric.
         */
        private String room_user_num;
        private String skin;
        private int state;
        /**
         * uid, uid_authorized and member_id are separate String ids with no link kept between
         * them.
         */
        private String uid_authorized;
        private String url;
        private String username;
        private String nickname;
        private String uid;
        private String type;
        private String viewer; /* 观看数量 */
        /**
         * ws_room_id, room_id and roomid are three distinct String fields; none is derived from
         * another, so setting one does not change the others.
         */
        private String ws_room_id; /* websocket房间号 */
        /**
         * surplus_time is a String, so any countdown math needs a parse first; it is null if never
         * set.
         */
        private String surplus_time; /* 剩余时间 */
        private String start_time; /* 开球时间 */
        private int start_time_int;
        private String tournament_id; /* 第几轮 */
        /**
         * Several address fields coexist: screen_url_m3u8, screen_url and screen_url_for_android
         * here, and url and video above. None is derived from another, and any of them may be
         * null.
         */
        private String screen_url_m3u8; /*m3u8网址*/
        private String tv_id;/*对应电视台的id*/
        private String screen_url; //直播网址
        private String screen_url_for_android; //其他直播网址
        private int is_live; // 是否在直播

        /**
         * home_team_zh and away_team_zh are distinct from home_name_zh and away_name_zh declared
         * near the end of the class, and each pair has its own accessors.
         */
        private String cover; 	//	直播间背景图
        private String home_team_zh; 	//	主队名字
        private String away_team_zh; 	//	客队名字


        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getHome_team_zh() {
            return home_team_zh;
        }

        public void setHome_team_zh(String home_team_zh) {
            this.home_team_zh = home_team_zh;
        }

        public String getAway_team_zh() {
            return away_team_zh;
        }

        public void setAway_team_zh(String away_team_zh) {
            this.away_team_zh = away_team_zh;
        }

        public int getIs_game() {
            return is_game;
        }

        public void setIs_game(int is_game) {
            this.is_game = is_game;
        }

        public String getAnalysis_url() {
            return analysis_url;
        }

        public void setAnalysis_url(String analysis_url) {
            this.analysis_url = analysis_url;
        }

        public String getLineup_url() {
            return lineup_url;
        }

        public void setLineup_url(String lineup_url) {
            this.lineup_url = lineup_url;
        }

        public String getLeague_name_zh() {
            return league_name_zh;
        }

        public void setLeague_name_zh(String league_name_zh) {
            this.league_name_zh = league_name_zh;
        }

        /**
         * Returns the raw int; no mapping from code to meaning is made here.
         */
        public int getIs_live() {
            return is_live;
        }

        public void setIs_live(int is_live) {
            this.is_live = is_live;
        }

        public String getScreen_url() {
            return screen_url;
        }

        public void setScreen_url(String screen_url) {
            this.screen_url = screen_url;
        }

        public String getScreen_url_for_android() {
            return screen_url_for_android;
        }

        public void setScreen_url_for_android(String screen_url_for_android) {
            this.screen_url_for_android = screen_url_for_android;
        }

        public String getTv_id() {
            return tv_id;
        }

        public void setTv_id(String tv_id) {
            this.tv_id = tv_id;
        }

        public String getScreen_url_m3u8() {
            return screen_url_m3u8;
        }

        public void setScreen_url_m3u8(String screen_url_m3u8) {
            this.screen_url_m3u8 = screen_url_m3u8;
        }

        public String getTournament_id() {
            return tournament_id;
        }

        public void setTournament_id(String tournament_id) {
            this.tournament_id = tournament_id;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public int getStart_time_int() {
            return start_time_int;
        }

        public void setStart_time_int(int start_time_int) {
            this.start_time_int = start_time_int;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getMember_id() {
            return member_id;
        }

        public void setMember_id(String member_id) {
            this.member_id = member_id;
        }

        public String getSurplus_time() {
            return surplus_time;
        }

        public void setSurplus_time(String surplus_time) {
            this.surplus_time = surplus_time;
        }

        public int getMatch_time_int() {
            return match_time_int;
        }

        public void setMatch_time_int(int match_time_int) {
            this.match_time_int = match_time_int;
        }

        public String getOn_time() {
            return on_time;
        }

        public void setOn_time(String on_time) {
            this.on_time = on_time;
        }

        public String getWs_room_id() {
            return ws_room_id;
        }

        public void setWs_room_id(String ws_room_id) {
            this.ws_room_id = ws_room_id;
        }

        public String getRoom_user_num() {
            return room_user_num;
        }

        public void setRoom_user_num(String room_user_num) {
            this.room_user_num = room_user_num;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getFace() {
            return face;
        }

        public void setFace(String face) {
            this.face = face;
        }

        public String getIs_authorized() {
            return is_authorized;
        }

        public void setIs_authorized(String is_authorized) {
            this.is_authorized = is_authorized;
        }

        public int getIs_follow() {
            return is_follow;
        }

        public void setIs_follow(int is_follow) {
            this.is_follow = is_follow;
        }

        public int getIs_friend() {
            return is_friend;
        }

        public void setIs_friend(int is_friend) {
            this.is_friend = is_friend;
        }

        public int getIs_friend_authorized() {
            return is_friend_authorized;
        }

        public void setIs_friend_authorized(int is_friend_authorized) {
            this.is_friend_authorized = is_friend_authorized;
        }

        public String getRoom_notice_new() {
            return room_notice_new;
        }

        public void setRoom_notice_new(String room_notice_new) {
            this.room_notice_new = room_notice_new;
        }

        public String getSkin() {
            return skin;
        }

        public void setSkin(String skin) {
            this.skin = skin;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getUid_authorized() {
            return uid_authorized;
        }

        public void setUid_authorized(String uid_authorized) {
            this.uid_authorized = uid_authorized;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Returns the String as stored, with no parsing or default, so a missing count comes back
         * as null rather than 0.
         */
        public String getViewer() {
            return viewer;
        }

        public void setViewer(String viewer) {
            this.viewer = viewer;
        }


        /**
         * Reads a field declared further down; Java resolves a field wherever it sits in the class
         * body.
         */
        public int getAway_corner() {
            return away_corner;
        }

        public void setAway_corner(int away_corner) {
            this.away_corner = away_corner;
        }

        public String getAway_logo() {
            return away_logo;
        }

        public void setAway_logo(String away_logo) {
            this.away_logo = away_logo;
        }

        public String getAway_name_zh() {
            return away_name_zh;
        }

        public void setAway_name_zh(String away_name_zh) {
            this.away_name_zh = away_name_zh;
        }

        public int getAway_red() {
            return away_red;
        }

        public void setAway_red(int away_red) {
            this.away_red = away_red;
        }

        public int getAway_score() {
            return away_score;
        }

        public void setAway_score(int away_score) {
            this.away_score = away_score;
        }

        public int getAway_score_up() {
            return away_score_up;
        }

        public void setAway_score_up(int away_score_up) {
            this.away_score_up = away_score_up;
        }

        public int getAway_yellow() {
            return away_yellow;
        }

        public void setAway_yellow(int away_yellow) {
            this.away_yellow = away_yellow;
        }

        public String getHome_logo() {
            return home_logo;
        }

        public void setHome_logo(String home_logo) {
            this.home_logo = home_logo;
        }

        /**
         * Reads home_name_zh, not home_team_zh; the two getters return different fields and are
         * not interchangeable.
         */
        public String getHome_name_zh() {
            return home_name_zh;
        }

        public void setHome_name_zh(String home_name_zh) {
            this.home_name_zh = home_name_zh;
        }

        public int getHome_corner() {
            return home_corner;
        }

        public void setHome_corner(int home_corner) {
            this.home_corner = home_corner;
        }

        public int getHome_red() {
            return home_red;
        }

        public void setHome_red(int home_red) {
            this.home_red = home_red;
        }

        public int getHome_score() {
            return home_score;
        }

        public void setHome_score(int home_score) {
            this.home_score = home_score;
        }

        public int getHome_score_up() {
            return home_score_up;
        }

        public void setHome_score_up(int home_score_up) {
            this.home_score_up = home_score_up;
        }

        public int getHome_yellow() {
            return home_yellow;
        }

        public void setHome_yellow(int home_yellow) {
            this.home_yellow = home_yellow;
        }

        public String getLeague_id() {
            return league_id;
        }

        public void setLeague_id(String league_id) {
            this.league_id = league_id;
        }

        public String getLeague_name() {
            return league_name;
        }

        public void setLeague_name(String league_name) {
            this.league_name = league_name;
        }

        /**
         * getRoomid and getRoom_id below read two different fields, roomid and room_id, so calling
         * the wrong one returns another value or null.
         */
        public String getRoomid() {
            return roomid;
        }

        public void setRoomid(String roomid) {
            this.roomid = roomid;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        /**
         * Declared after their accessors, which is legal; moving these lines does not change
         * behaviour.
         */
        private String home_name_zh; /* 主队名字 */
        private String away_name_zh; /* 客队名字 */
        private String home_logo; /* 主队LOGO */
        private String away_logo; /* 客队LOGO */

        public String getRoom_id() {
            return room_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        /**
         * room_id and roomid differ only by the underscore; their accessor names getRoom_id and
         * getRoomid keep them apart as two bean properties.
         */
        private String room_id;


        private String roomid;//提供直播的ID


        //角球
        private int home_corner;
        /**
         * Corner, card and score counts are plain ints that read 0 until set, so an unset count
         * and a real count of 0 look the same; for example, a bean with no score fields set
         * reports 0 to 0.
         */
        private int away_corner;

        //红牌
        private int home_red;
        private int away_red;

        //黄牌
        private int home_yellow;
        private int away_yellow;

        //进球
        private int home_score;
        private int away_score;

        /**
         * home_score_up and away_score_up are ints kept apart from home_score and away_score;
         * nothing here sums or compares them.
         */
        private int home_score_up;
        private int away_score_up;


    }
}
