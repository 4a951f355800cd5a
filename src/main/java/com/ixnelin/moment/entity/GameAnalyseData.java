package com.ixnelin.moment.entity;

/** Answer of the e-sports battle analysis. */
public class GameAnalyseData extends BaseResData {
    public GameAnalyseBattleBean data;
}
