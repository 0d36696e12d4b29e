/*
 * Robolectric tests of the purchase flow through the wrapper and PaymentManager. They use a test
 * billing client, the shop loaded by ShopDataTest, and the payments server behind Connection951.
 * Purchase status codes are 0 while pending, 1 for success and 2 for failure. Listener events are
 * recorded as strings such as "failure 1401" and compared in order. BillingClient.payNextFlow lets
 * exactly one purchase flow be paid, and Connection951.useHomeWifi(true) makes server calls fail,
 * as the tests depend on.
 */
package com.allabex.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.allabex.mobilesdk.payments.BillingManager;
import com.allabex.mobilesdk.payments.PaymentManager;
import com.allabex.mobilesdk.payments.PurchaseStore;
import com.allabex.mobilesdk.payments.model.InitiatePaymentRequest;
import com.allabex.mobilesdk.payments.model.InitiatePaymentResponse;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.nordetec.mobile951.Connection951;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import auth.Credentials;
import config.ServerConfig;
import network.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	MainActivity activity;
	JagexMobileSDKWrapper w;
	BillingManager billing;
	PurchaseStore store;
	Credentials credentials = new Credentials();
	ServerConfig config = new ServerConfig("mobile951");
	List<String> events = new ArrayList<>();
	/**
	 * Records every PaymentManager outcome in order, for handle() and loadShop() to compare.
	 */
	PaymentManager.PaymentListener record = new PaymentManager.PaymentListener() {
		public void onFailure(int code) { events.add("failure " + code); }
		public void onComplete() { events.add("complete"); }
	};

	@Before
	public void signedInWithTheShop() {
		// A fresh activity and signed-in wrapper per test, with the shop loaded (load returns 1)
		// and a ready billing connection.
		activity = TestApp.start();
		w = activity.wrapper;
		TestApp.signIn(w);
		assertEquals(1, ShopDataTest.load(w));
		billing = new BillingManager(activity);
		billing.startConnection(BillingClient.newBuilder(activity).setListener(billing).build(), code -> {});
		TestApp.await(billing::isReady);
		store = new PurchaseStore(activity);
	}

	int buy(String sku) {
		w.purchaseItem(sku);
		// Waits until the status leaves 0, the pending value.
		TestApp.await(() -> w.getPurchaseStatus() != 0);
		return w.getPurchaseStatus();
	}

	<T> T call(java.util.function.Consumer<BillingManager.BillingCallback<T>> request) {
		List<Object> got = new ArrayList<>();
		request.accept(new BillingManager.BillingCallback<T>() {
			public void onFailure(int code) { got.add(code); }
			public void onSuccess(T result) { got.add(result); }
		});
		TestApp.await(() -> !got.isEmpty());
		return (T) got.get(0);
	}

	List<String> owned(String type) {
		List<String> tokens = new ArrayList<>();
		// A "+" suffix marks an acknowledged purchase.
		for (Purchase p : this.<List<Purchase>>call(cb -> billing.queryPurchasesByType(type, cb))) tokens.add(p.getPurchaseToken() + (p.isAcknowledged() ? "+" : ""));
		return tokens;
	}

	Purchase paid(String sku) {
		ProductDetails details = this.<List<ProductDetails>>call(cb -> billing.queryProductDetails(List.of(sku), cb)).get(0);
		// Allows the next flow to be paid, so the returned Purchase is a completed payment.
		BillingClient.payNextFlow();
		return call(cb -> billing.launchPurchaseFlow(details, cb));
	}

	String initiate(String sku, int value) {
		String[] reference = new String[1];
		// Synchronous initiate, so the reference is set when the call returns; a failed initiate
		// would throw on the null body.
		ApiClient.post(config.getBaseUrl() + "operator/v1/initiate/mobile951/android", credentials,
				new InitiatePaymentRequest(new InitiatePaymentRequest.AmountPayload("GBP", value), sku, "test"),
				(response, e) -> reference[0] = ((InitiatePaymentResponse) response.getBody()).getPurchaseToken(), false);
		return reference[0];
	}

	void handle(PaymentManager m, Purchase p, String reference, String... expected) {
		m.handlePurchase(p, reference, store, credentials, config, record);
		// Waits for at least as many events as expected, then requires an exact match and clears
		// the list for the next step.
		TestApp.await(() -> events.size() >= expected.length);
		assertEquals(Arrays.asList(expected), events);
		events.clear();
	}

	PaymentManager manager(boolean loaded) {
		PaymentManager m = new PaymentManager();
		m.setBillingGateway(billing);
		if (loaded) loadShop(m);
		return m;
	}

	void loadShop(PaymentManager m) {
		m.loadShop(activity, credentials, config, record);
		TestApp.await(() -> !events.isEmpty());
		assertEquals("complete", events.remove(0));
	}

	@Test
	public void purchaseItemIsPaidOnlyWhenTheBillingServiceIsSetToPay() {
		// Without payNextFlow the flow is not paid, and an unknown product also fails.
		assertEquals(2, buy("coins_100"));
		assertEquals(2, buy("nope"));
		BillingClient.payNextFlow();
		// The server refuses bond_3's amount, so no flow starts and the next one is paid.
		assertEquals(2, buy("bond_3"));
		// A refused initiate stores no pending record.
		assertTrue(activity.getSharedPreferences("payments.purchases", 0).getAll().isEmpty());
		assertEquals(1, buy("coins_100"));
		// A paid in-app product is consumed, so nothing remains owned.
		assertEquals(List.of(), owned("inapp"));
		BillingClient.payNextFlow();
		assertEquals(1, buy("member_1m"));
		String token = owned("subs").get(0);
		assertTrue(token.endsWith("+"));
		// A paid subscription is acknowledged and stored under an "active." key instead of a
		// pending record.
		assertEquals(List.of("active." + token.substring(0, token.length() - 1)),
				new ArrayList<>(activity.getSharedPreferences("payments.purchases", 0).getAll().keySet()));
	}

	@Test
	public void aCompletionThatMissedTheServerIsAppliedAfterARestart() throws Exception {
		BillingClient.payNextFlow();
		w.purchaseItem("coins_500");
		// The initiate's answer waits on the main looper; the completion after it finds no server.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
		Connection951.useHomeWifi(true);
		JagexMobileSDKWrapper again;
		try {
			TestApp.await(() -> w.getPurchaseStatus() != 0);
			assertEquals(2, w.getPurchaseStatus());
			again = TestApp.start().wrapper;
			again.applyPendingTransactions();
			TestApp.await(() -> again.getPendingTransactionApplicationState() != 1);
			// While the server is unreachable, applying the pending transaction ends in state 3.
			assertEquals(3, again.getPendingTransactionApplicationState());
		} finally {
			Connection951.useHomeWifi(false);
		}
		again.applyPendingTransactions();
		// State 1 means the application is in progress.
		assertEquals(1, again.getPendingTransactionApplicationState());
		TestApp.await(() -> again.getPendingTransactionApplicationState() != 1);
		// State 2 once applied, and the coins are consumed.
		assertEquals(2, again.getPendingTransactionApplicationState());
		assertEquals(List.of(), owned("inapp"));
	}

	@Test
	public void eligibilityNeedsTheHistoryAndNoSubscription() {
		// Both flags stay false until the purchase history has been fetched.
		assertFalse(w.eligibleForFreeTrial() || w.eligibleForIntroductoryPrice());
		w.beginFetchPurchaseHistory();
		TestApp.await(() -> w.getPurchaseHistoryStatus() != 0);
		assertEquals(1, w.getPurchaseHistoryStatus());
		assertTrue(w.eligibleForFreeTrial() && w.eligibleForIntroductoryPrice());
		BillingClient.payNextFlow();
		assertEquals(1, buy("member_3m"));
		// Owning a subscription removes both trial and intro price eligibility.
		assertFalse(w.eligibleForFreeTrial() || w.eligibleForIntroductoryPrice());
	}

	@Test
	public void completionVerdictsFinishDropOrKeepThePurchase() throws Exception {
		PaymentManager m = manager(true);
		// Initiated under another session: the mismatch is reported, then the purchase finishes as a success.
		Purchase p = paid("coins_100");
		String reference = initiate("coins_100", 99);
		// Signing in again after the initiate makes the server see a different customer, which
		// gives 1401 before the completion.
		w.getSSOToken();
		TestApp.signIn(w);
		store.recordPurchase(p.getPurchaseToken(), reference);
		handle(m, p, reference, "failure 1401", "complete");
		assertNull(store.getPendingReference(p.getPurchaseToken()));
		p = paid("member_1m");
		handle(m, p, initiate("member_1m", 799), "complete");
		assertEquals(List.of(p.getPurchaseToken() + "+"), owned("subs"));
		// A completed subscription is acknowledged and marked active in the store.
		assertTrue(store.hasActiveSubscription());
		// FAILED: the record is dropped and an in-app product is consumed all the same.
		p = paid("coins_500");
		store.recordPurchase(p.getPurchaseToken(), "unknown");
		// 1400 is reported, yet the purchase still completes: the record is dropped and the
		// product consumed.
		handle(m, p, "unknown", "failure 1400", "complete");
		assertNull(store.getPendingReference(p.getPurchaseToken()));
		assertEquals(List.of(), owned("inapp"));
		// NETWORK_ERROR, and a null type that fails before any server call: the record stays.
		p = paid("coins_100");
		reference = initiate("coins_100", 99);
		store.recordPurchase(p.getPurchaseToken(), reference);
		Connection951.useHomeWifi(true);
		try {
			// With no server verdict only 1402 is reported, and the pending record survives for a
			// later retry.
			handle(m, p, reference, "failure 1402");
		} finally {
			Connection951.useHomeWifi(false);
		}
		Method complete = PaymentManager.class.getDeclaredMethod("completePurchase", Purchase.class, String.class,
				String.class, PurchaseStore.class, Credentials.class, ServerConfig.class, PaymentManager.PaymentListener.class);
		complete.setAccessible(true);
		// Calls the private method with a null product type, which fails with 1400 before any
		// server call.
		complete.invoke(m, p, reference, null, store, credentials, config, record);
		assertEquals(List.of("failure 1400"), events);
		assertEquals(reference, store.getPendingReference(p.getPurchaseToken()));
	}

	@Test
	public void handlePurchaseQueriesTheTypeWhenNotCachedAndSkipsAnEmptyReference() {
		PaymentManager m = manager(false);
		Purchase p = paid("coins_100");
		String reference = initiate("coins_100", 99);
		store.recordPurchase(p.getPurchaseToken(), reference);
		// An empty reference skips the server: the event is "complete", but the purchase stays
		// owned and unconsumed.
		handle(m, p, "", "complete");
		assertEquals(List.of(p.getPurchaseToken()), owned("inapp"));
		handle(m, p, reference, "complete");
		assertNull(store.getPendingReference(p.getPurchaseToken()));
		// A product unknown to billing, with no cached type, fails with 1400.
		handle(m, new Purchase("{productId:coins_5000,purchaseToken:t}", ""), "r", "failure 1400");
	}

	@Test
	public void anAmountOverTwoBillionMicrosIsInitiatedInHundredths() {
		// ₩5,900 is 590000 hundredths to the server: initiated, then the unpaid flow is cancelled.
		ProductDetails details = new Gson().fromJson("{productId:winter_chest,type:inapp,price:{micros:5900000000,currency:KRW}}", ProductDetails.class);
		manager(false).startPurchase(activity, details, store, credentials, config, record);
		TestApp.await(() -> !events.isEmpty());
		// Billing response code 1 is the cancelled flow, reached only after the initiate
		// succeeded.
		assertEquals(List.of("failure 1"), events);
	}

	@Test
	public void purchaseUpdatesTrackSubscriptionsByPeriodAndInAppProductsAsRevenue() {
		paid("member_3m");
		Purchase p = paid("coins_100");
		paid("member_12m");
		paid("member_1m");
		// Updates only the purchases already paid above; this failed update with code 1 must add
		// no log lines.
		billing.onPurchasesUpdated(new BillingResult(1), null);
		List<ShadowLog.LogItem> revenue = ShadowLog.getLogsForTag("RevenueTracker");
		List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("Analytics");
		String params = "{product_id=member_3m, subscription_period=P3M, is_trial=, product_title=Membership (3 months)}";
		// A subscription is tracked with an event named after its period, here P3M, along with its
		// price, currency and product parameters.
		assertEquals("sng_subscribe_p3m 11.99 GBP " + params, revenue.get(0).msg);
		assertEquals("sngEcommercePurchase " + params, logged.get(0).msg);
		// An in-app product is tracked as plain revenue, with its purchase token.
		assertEquals("revenue 0.99 GBP " + p.getPurchaseToken(), revenue.get(1).msg);
		// Without an introductory price the price is paid, and nothing during a free trial.
		assertTrue(revenue.get(2).msg.startsWith("sng_subscribe_p1y 71.99 GBP ") && revenue.get(3).msg.startsWith("sng_subscribe_p1m 0.0 GBP "));
		// The failed update tracks nothing.
		assertEquals(List.of(4, 4), List.of(revenue.size(), logged.size()));
	}
}
