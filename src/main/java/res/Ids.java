/*
 * Exposes the view ids of a shop product row, so code outside the app package can find the row's
 * views: card, texts, badges and price lines.
 */
package res;

import com.nordetec.mobile951.R;

/** The views of a shop product row. */
public final class Ids {
    public static final int product_card = R.id.product_card;
    public static final int product_title = R.id.product_title;
    public static final int product_subtitle = R.id.product_subtitle;
    public static final int product_price = R.id.product_price;
    public static final int recommended_badge = R.id.recommended_badge;
    public static final int trial_badge = R.id.trial_badge;
    public static final int trial_details_text = R.id.trial_details_text;
    public static final int savings_text = R.id.savings_text;
    public static final int unit_price_text = R.id.unit_price_text;
}
