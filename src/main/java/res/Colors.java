/*
 * Exposes the shop's colour resource ids.
 */
package res;

import com.nordetec.mobile951.R;

/** The shop's colours. */
public final class Colors {
    public static final int intro_price_text = R.color.intro_price_text;
}
