/*
 * Exposes the shop's layout resource id.
 */
package res;

import com.nordetec.mobile951.R;

/** The shop's layouts. */
public final class Layouts {
    public static final int product_item = R.layout.product_item;
}
