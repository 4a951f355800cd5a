package com.ixnelin.moment.entity;

/** One company's odds: a, b, c the opening values, d, e, f the live ones ("封" = suspended); changeStatus* set locally. */
public class BallOddSData {
    public String company_id;
    public String company_name;
    public String type;
    public String a, b, c, d, e, f;
    public int changeStatusD, changeStatusE, changeStatusF;
}
