/*
 * Exposes the shop's dimension resource ids, with separate small variants for titles and
 * subtitles.
 */
package res;

import com.nordetec.mobile951.R;

/** The shop's text sizes. */
public final class Dimens {
    public static final int title_text_size = R.dimen.title_text_size;
    public static final int title_text_size_small = R.dimen.title_text_size_small;
    public static final int subtitle_text_size = R.dimen.subtitle_text_size;
    public static final int subtitle_text_size_small = R.dimen.subtitle_text_size_small;
}
