package com.ixnelin.moment.entity;

import java.util.List;

/** Odds of a football or basketball match, one list per kind. */
public class OddsData extends BaseResData {
    public Data data;

    public static class Data {
        public List<BallOddSData> asia, eu, bs;
    }
}
