package com.ixnelin.moment.entity;

import java.util.List;

/** Answer of get_basketball_text: a basketball match's period scores, team stats and text live (oldest first). */
public class FootBallLiveData extends BaseResData {
    public FootDataBase data;

    public static class FootDataBase {
        public int home_team_id, away_team_id, state;
        public String home_name_zh, away_name_zh;
        public int home_one_score, home_two_score, home_three_score, home_four_score;
        public int away_one_score, away_two_score, away_three_score, away_four_score;
        public int home_overtime_one_score, home_overtime_two_score, home_overtime_three_score;
        public int away_overtime_one_score, away_overtime_two_score, away_overtime_three_score;
        public int home_total_score, away_total_score, home_score, away_score;
        public int home_threemin_hit, away_threemin_hit, home_two_points, away_two_points, home_foul, away_foul;
        public int home_punishball_hit, away_punishball_hit, home_hit_rate, away_hit_rate;
        public String home_sec_num, away_sec_num;
        public List<TLiveData> tlive;
    }

    /** One text-live line; is_home is set by the client (1 home, 2 away, 0 neither). */
    public static class TLiveData {
        public int state, text_team_id, is_home;
        public String last_time, home_score, away_score, content;
    }
}
