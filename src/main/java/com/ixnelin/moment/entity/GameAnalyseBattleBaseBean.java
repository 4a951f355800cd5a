/*
 * Pairs the two teams' figures, one bean for home, one for away.
 */
package com.ixnelin.moment.entity;

public class GameAnalyseBattleBaseBean {
    public GameAnalyseBattleBaseTeamBean home;
    public GameAnalyseBattleBaseTeamBean away;
}
