/*
 * Republishes the app's generated attribute arrays and attribute indices for two custom views
 * under this package.
 */
package moment.res.values;

import com.ixnelin.moment.R;

/** The controls' XML attributes (res/values/controls.xml). */
public final class Styleables {
    /**
     * Each index field is a position in the array declared just before it, as used on a
     * TypedArray.
     */
    public static final int[] RoomCornerView = R.styleable.RoomCornerView;
    public static final int RoomCornerView_isRight = R.styleable.RoomCornerView_isRight;
    public static final int RoomCornerView_imgSrc = R.styleable.RoomCornerView_imgSrc;
    public static final int[] RoundTopView = R.styleable.RoundTopView;
    public static final int RoundTopView_colorBackground = R.styleable.RoundTopView_colorBackground;
}
