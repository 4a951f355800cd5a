package moment.res.values;

import com.ixnelin.moment.R;

/** Drawables that the controls draw. */
public final class Drawables {
    public static final int ic_content_background = R.drawable.ic_content_background;
}
