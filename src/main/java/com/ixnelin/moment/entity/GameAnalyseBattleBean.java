package com.ixnelin.moment.entity;

import java.util.List;

/** Both teams' figures and their recent battles. */
public class GameAnalyseBattleBean {
    public GameAnalyseBattleBaseBean base;
    public List<GameBattleRecord> list;
}
