/*
 * Exposes the shop's string resource ids. These cover trial and period wording in singular and
 * plural forms, unit price and savings labels, the intro price prefix, and the product unavailable
 * dialog texts.
 */
package res;

import com.nordetec.mobile951.R;

/** The shop's string resources. */
public final class Strings {
    public static final int free_trial = R.string.free_trial;
    public static final int day = R.string.day;
    public static final int days = R.string.days;
    public static final int week = R.string.week;
    public static final int weeks = R.string.weeks;
    public static final int month = R.string.month;
    public static final int months = R.string.months;
    public static final int per_unit = R.string.per_unit;
    public static final int save = R.string.save;
    public static final int intro_price_prefix = R.string.intro_price_prefix;
    public static final int product_unavailable_title = R.string.product_unavailable_title;
    public static final int product_unavailable_message = R.string.product_unavailable_message;
    public static final int subscription_unavailable_message = R.string.subscription_unavailable_message;
    public static final int ok = R.string.ok;
}
