/*
 * Checks the shop that the wrapper builds by merging the game server's shop with the billing
 * catalogue, and checks how JagexProduct reads prices from ProductDetails. load starts a shop
 * request and polls until its status leaves 0. A status of 1 means loaded and 2 means failed.
 * loaded signs in first, because the shop request needs a session token: the failed-load test
 * shows a failed sign-in makes later loads fail.
 */
package com.allabex.android;

import static org.junit.Assert.*;

import com.allabex.mobilesdk.payments.model.JagexProduct;
import com.android.billingclient.api.ProductDetails;
import com.google.gson.Gson;
import com.nordetec.mobile951.Connection951;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopDataTest {

	/**
	 * Returns the request's final status. 0 means still in progress, so the wait ends on 1 or 2.
	 */
	static int load(JagexMobileSDKWrapper w) {
		w.requestShopData();
		TestApp.await(() -> w.requestShopDataStatus() != 0);
		return w.requestShopDataStatus();
	}

	static JagexMobileSDKWrapper loaded() {
		JagexMobileSDKWrapper w = TestApp.start().wrapper;
		TestApp.signIn(w);
		assertEquals(1, load(w));
		return w;
	}

	@Test
	public void requestShopDataGivesTheServersShopWithTheCataloguesPrices() {
		JagexMobileSDKWrapper w = loaded();
		assertEquals("Coins", w.getCategoryNameForIndex(0));
		assertEquals("Coins to spend in the game's shops.", w.getCategoryDescription(0));
		assertEquals("coins_500", w.getProductID(0, 1));
		assertEquals("500 Coins", w.getProductName(0, 1));
		assertEquals("inapp", w.getProductType(0, 1));
		assertEquals("£3.99", w.getProductPrice(0, 1));
		// Micro-units are a millionth of the currency unit: £3.99 is 3,990,000.
		assertEquals(3990000, w.getProductPriceAsMicroUnits(0, 1));
		assertEquals("GBP", w.getProductCurrencyCode(0, 1));
		assertTrue(w.isProductAvailable(0, 1) && w.isProductRecommended(0, 1));
		// The product at category 2, index 0 is unavailable; the one at 0, 0 is available but not
		// recommended.
		assertFalse(w.isProductAvailable(2, 0) || w.isProductRecommended(0, 0));
		assertEquals("subs", w.getProductType(1, 0));
		assertEquals("P7D", w.getProductFreeTrialPeriod(1, 0));
		assertEquals("£11.99", w.getProductIntroductoryPrice(1, 1));
		assertEquals(11990000, w.getProductIntroductoryPriceAsMicroUnits(1, 1));
	}

	@Test
	public void failedLoadsGiveTwoAndKeepTheShop() {
		JagexMobileSDKWrapper w = loaded();
		try {
			Connection951.useHomeWifi(true);
			// With home mode on the shop request fails, so the status is 2.
			assertEquals(2, load(w));
			// No session at the home address, so the game server knows no token after this failed sign-in.
			w.requestGameToken();
			// Result code 1 is the failed sign-in.
			TestApp.await(() -> w.getResultCode() == 1);
		} finally {
			Connection951.useHomeWifi(false);
		}
		assertEquals(2, load(w));
		// Neither failure clears the shop from the earlier load: the category count and prices are
		// unchanged.
		assertEquals(3, w.getCategoryCount());
		assertEquals("£3.99", w.getProductPrice(0, 1));
	}

	@Test
	public void categoriesAreBitValuesKeptOnlyWithCatalogueProductsAndLookedUpByIdOrName() {
		JagexMobileSDKWrapper w = loaded();
		// Server positions 1, 2 and 4 (3 lost all its products) give bits 1, 2 and 8.
		assertEquals(3, w.getCategoryCount());
		// The ID of the category at server position n is 1 << (n - 1), so position 4 gives 8.
		assertArrayEquals(new int[] {1, 2, 8}, new int[] {w.getCategoryID(0), w.getCategoryID(1), w.getCategoryID(2)});
		// coins_5000 and member_6m are not in the billing catalogue.
		assertEquals(3, w.getProductCount(0));
		assertEquals("coins_1200", w.getProductID(0, 2));
		assertEquals(3, w.getProductCount(1));
		assertEquals("member_3m", w.getProductID(1, 1));
		assertEquals(2, w.getIndexForCategoryID(8));
		// 4 would be position 3's bit, and that category was dropped, so there is no index for it.
		assertEquals(-1, w.getIndexForCategoryID(4));
		assertEquals("Bonds", w.getCategoryNameForCategoryID(8));
		assertEquals("", w.getCategoryNameForCategoryID(3));
		// Name lookup ignores case: "MEMBERSHIP" finds "Membership".
		assertEquals(1, w.getIndexForCategoryName("MEMBERSHIP"));
		assertEquals(-1, w.getIndexForCategoryName("Seasonal"));
		// Out-of-range indexes give -1, "" or 0 rather than throwing.
		assertEquals(-1, w.getCategoryID(3));
		assertEquals("", w.getCategoryNameForIndex(-1));
		assertEquals(0, w.getProductCount(3));
		assertEquals("", w.getProductID(0, 3));
		// Discount of the introductory price on the regular one; none for a free trial or an in-app product.
		assertEquals(40, w.getProductIntroductoryPriceDiscount(1, 1));
		assertEquals(0, w.getProductIntroductoryPriceDiscount(1, 0));
		assertEquals(0, w.getProductIntroductoryPriceDiscount(0, 0));
	}

	@Test
	public void pricesComeFromTheOneTimePriceOrTheFirstOffersPhases() {
		JagexProduct p = new JagexProduct();
		assertEquals("", p.getPrice());
		assertEquals(0, p.getPriceAmountMicros());
		// Gson fills ProductDetails from lenient JSON with unquoted names. The first offer has a
		// free phase, an intro phase and a regular phase; the second offer is in USD.
		ProductDetails d = new Gson().fromJson("{type:subs,offers:[{phases:[{micros:0,currency:EUR,period:P1W},"
				+ "{micros:1990000,currency:EUR,period:P1M},{micros:5990000,currency:EUR,period:P1M}]},"
				+ "{phases:[{micros:100,currency:USD,period:P1Y}]}]}", ProductDetails.class);
		p.setProductDetails(d);
		// Only the first offer counts. Its last phase gives the price €5.99, 5990000 and EUR; the
		// zero-priced phase gives the trial P1W; the middle phase gives the intro €1.99; and the
		// period is P1M.
		assertEquals("€5.99 5990000 EUR P1W €1.99 1990000 P1M", p.getPrice() + " " + p.getPriceAmountMicros() + " "
				+ p.getPriceCurrencyCode() + " " + p.getFreeTrialPeriod() + " " + p.getIntroductoryPrice() + " "
				+ p.getIntroductoryPriceAmountMicros() + " " + JagexProduct.getSubscriptionPeriod(d));
		d = new Gson().fromJson("{type:subs,offers:[]}", ProductDetails.class);
		// With no offers the micros are 0 and the currency and period are empty.
		assertEquals("0  ", JagexProduct.getPriceAmountMicros(d) + " " + JagexProduct.getPriceCurrencyCode(d) + " "
				+ JagexProduct.getSubscriptionPeriod(d));
		d = new Gson().fromJson("{type:inapp,price:{micros:990000,currency:GBP}}", ProductDetails.class);
		// For an in-app product the micros come from the one-time price. The subscription period
		// and free trial are both empty, which is why they run together with no space, and the
		// intro micros are 0.
		assertEquals("990000  0", JagexProduct.getPriceAmountMicros(d) + " " + JagexProduct.getSubscriptionPeriod(d)
				+ JagexProduct.getFreeTrialPeriod(d) + " " + JagexProduct.getIntroductoryPriceAmountMicros(d));
	}
}
