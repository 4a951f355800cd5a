package com.ixnelin.moment.entity;

/**
 * A row of the news detail list: related news (isTitle), the comment-count row (isCenter) or a comment.
 * Plain fields, so the JSON parser does not take isTitle for the news' "title".
 */
public class BaseTitleData {
    public boolean isTitle;
    public boolean isCenter;
    public String commentsSize = "0";

    public BaseTitleData() { }

    public BaseTitleData(boolean isTitle) { this.isTitle = isTitle; }
}
