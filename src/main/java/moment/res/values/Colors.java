package moment.res.values;

import com.ixnelin.moment.R;

/** The colours that the controls in com.ixnelin.moment.widget read. */
public final class Colors {
    public static final int text_color8 = R.color.text_color8;
    public static final int background_color1 = R.color.background_color1;
    public static final int background_color2 = R.color.background_color2;
}
