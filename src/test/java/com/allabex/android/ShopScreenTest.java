/*
 * Checks the shop dialog that the wrapper opens. dump flattens the dialog's view tree into text:
 * one line per product card, with "*" for a badge and "grey" for a greyed card. row finds a card
 * by the start of its text. Tests click cards and read back the texts, offers, alerts and text
 * scaling. Purchase history is loaded only when a test needs trial or intro eligibility.
 */
package com.allabex.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShopScreenTest {

	/** A signed-in wrapper with the shop loaded and, when asked, the purchase history (for the trial and intro offers). */
	static JagexMobileSDKWrapper shop(boolean history) {
		JagexMobileSDKWrapper w = ShopDataTest.loaded();
		if (history) {
			w.beginFetchPurchaseHistory();
			TestApp.await(() -> w.getPurchaseHistoryStatus() != 0);
		}
		return w;
	}

	static View screen() {
		// Running the main looper lets the posted dialog show and lay out before its views are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
	}

	/** The shown texts (and "*" for the badge), a product per line, "grey" for a greyed card. */
	static String dump(View v) {
		// Invisible views add nothing, so hidden offer texts are left out.
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView) return ((TextView) v).length() > 0 ? ((TextView) v).getText() + "|" : "";
		if (v instanceof ImageView) return "*|";
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(dump(((ViewGroup) v).getChildAt(i)));
		// A dark grey background marks a greyed card. It is added after the card's texts.
		if (v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == Color.DKGRAY) s.append("grey|");
		// Each card is a RelativeLayout and ends its own line. A category title comes just before
		// its first card, so it starts that card's line.
		return v instanceof RelativeLayout ? s + "\n" : s.toString();
	}

	/**
	 * Searches depth-first without descending into cards and returns the first card whose text
	 * starts with the prefix. Order therefore matters: a prefix of "3" matches the first card
	 * starting with "3".
	 */
	static View row(View v, String start) {
		if (v instanceof RelativeLayout) return dump(v).startsWith(start) ? v : null;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = row(((ViewGroup) v).getChildAt(i), start);
			if (r != null) return r;
		}
		return null;
	}

	@Test
	public void openShopShowsEveryCategorysProducts() {
		shop(true).openShop(0);
		// Greyed cards are the unavailable products. Trial and intro texts appear because the
		// history was loaded. SAVE 17% comes from £19.99 against 3 × £7.99 = £23.97: a 16.6%
		// saving, rounded.
		assertEquals("Coins|100|COINS|£0.99|\n500|COINS|*|£3.99|\n1200|COINS|£7.99|\n"
				+ "Membership|1|MONTH|FREE TRIAL| + 7 days |*|£7.99|\n3|MONTHS|£11.99|Then £19.99|SAVE 17%|\n12|MONTHS|£71.99|£6.00 per unit|SAVE 25%|grey|\n"
				+ "Bonds|1|BOND|£5.99|grey|\n3|BONDS|£14.99|SAVE 17%|\n", dump(screen()));
	}

	@Test
	public void rowsBoundAgainAfterASubscriptionIsBoughtDropTheOffers() {
		shop(true).openShop(0);
		// The next billing flow completes as paid, so this click buys the three-month
		// subscription.
		BillingClient.payNextFlow();
		row(screen(), "3|MONTHS").performClick();
		// Once it is bought, the card is bound again with the regular £19.99 and no intro price.
		// The one-month card also loses its free trial text.
		TestApp.await(() -> dump(row(screen(), "3|MONTHS")).startsWith("3|MONTHS|£19.99|"));
		assertEquals("1|MONTH|*|£7.99|\n", dump(row(screen(), "1|MONTH")));
	}

	@Test
	public void openShopCategoriesShowsThatCategory() {
		shop(true).openShopCategories(8, 0);
		assertEquals("Bonds|1|BOND|£5.99|grey|\n3|BONDS|£14.99|SAVE 17%|\n", dump(screen()));
	}

	@Test
	public void aClickBuysWithClicksOffUntilItsResultAndAnUnavailableOneExplains() {
		shop(false).openShop(0);
		View s = screen();
		// This purchase starts and ends unpaid, and until its result comes back every card click
		// is ignored.
		row(s, "3|BONDS").performClick(); // the server refuses its amount
		BillingClient.payNextFlow();
		row(s, "100|COINS").performClick(); // ignored: the bond's purchase has no result yet
		// Clicks again on each poll, because the first accepted click is the only one that logs an
		// analytics event.
		TestApp.await(() -> {
			row(s, "500|COINS").performClick();
			return !ShadowLog.getLogsForTag("Analytics").isEmpty();
		});
		String log = ShadowLog.getLogsForTag("Analytics").toString();
		// The event is for coins_500; the coins_100 click made while the bond was pending never
		// counted.
		assertTrue(log.contains("product_id=coins_500") && !log.contains("coins_100"));

		// An unavailable card shows an alert instead of buying. Products and subscriptions each
		// have their own message.
		row(s, "1|BOND").performClick();
		assertEquals("This product can't be bought right now.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		row(s, "12|MONTHS").performClick();
		assertEquals("This subscription can't be bought right now.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void productsShowPerUnitPricesSavingsOffersAndScaledText() {
		RuntimeEnvironment.setFontScale(1.3f);
		shop(false).openShopCategories(2, 0);
		// Not yet known eligible: no trial text and the regular price with its per-unit price.
		assertEquals("Membership|1|MONTH|*|£7.99|\n3|MONTHS|£19.99|£6.66 per unit|SAVE 17%|\n"
				+ "12|MONTHS|£71.99|£6.00 per unit|SAVE 25%|grey|\n", dump(screen()));
		// At font scale 1.3 the price is squeezed horizontally by 1/1.3 ≈ 0.769, cancelling the
		// larger font's extra width.
		assertEquals(1 / 1.3f, ((TextView) row(screen(), "3").findViewById(res.Ids.product_price)).getTextScaleX(), 1e-6);
	}
}
