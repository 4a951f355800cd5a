package moment.res.values;

import com.ixnelin.moment.R;

/** View ids that the controls give to the views they create. */
public final class ViewIds {
    public static final int tv_count = R.id.tv_count;
}
