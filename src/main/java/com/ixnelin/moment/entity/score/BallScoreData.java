package com.ixnelin.moment.entity.score;

import com.ixnelin.moment.entity.BaseResData;

import java.util.List;

/** Answer of the score and followed-match lists. */
public class BallScoreData extends BaseResData {
    public List<BallEntity> data;
}
