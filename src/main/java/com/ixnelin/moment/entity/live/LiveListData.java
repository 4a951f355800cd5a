/*
 * Models the schedule answer: data.match_list holds one LiveMatchEntity per date, and each entity
 * holds that date's LiveBean matches. Every field is public and named as its JSON key, so the
 * parser fills them directly.
 */
package com.ixnelin.moment.entity.live;

import com.ixnelin.moment.entity.BaseResData;

import java.util.ArrayList;
import java.util.List;

/** Answer of the schedule list: matches grouped by date. */
public class LiveListData extends BaseResData {
    public Data data;

    public static class Data {
        public List<LiveMatchEntity> match_list;
    }

    public static class LiveMatchEntity {
        public String date;
        public ArrayList<LiveBean> list;

        /**
         * The parser needs this no-argument constructor. The two-argument one serves code that
         * builds a date group itself.
         */
        public LiveMatchEntity() {
        }

        public LiveMatchEntity(String date, ArrayList<LiveBean> list) {
            this.date = date;
            this.list = list;
        }
    }

    public static class LiveBean {
        public String tournament_id;
        public String tournament_type;
        public int is_hot;
        public String league_id;
        public String league_name;
        public String home_name_zh;
        public String away_name_zh;
        public int match_time_int;
        public String on_time;
        public int home_score, away_score, state, home_corner, away_corner, home_red, away_red, home_yellow, away_yellow;
    }
}
