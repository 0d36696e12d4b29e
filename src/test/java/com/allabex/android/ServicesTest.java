/*
 * Checks that the wrapper's analytics, attribution, review and preference calls reach their
 * services. Each service writes a line under its own log tag, and Robolectric's ShadowLog collects
 * them. Most tests compare the whole ordered log for a tag, so a dropped, extra or reordered call
 * fails them.
 */
package com.allabex.android;

import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/**
	 * Joins every message logged under the tag, one per line and in logging order.
	 */
	private static String log(String tag) {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) sb.append(item.msg).append('\n');
		return sb.toString();
	}

	@Test
	public void analyticsEventsReachTheServiceAndANullNameIsDropped() {
		JagexMobileSDKWrapper w = TestApp.start().wrapper;
		w.initialiseAnalyticsService();
		w.sendAnalyticsEvent("level_up");
		w.sendAnalyticsEvent("spend", Map.of("gold", 5));
		// The expected log has no third event, so an event with a null name is never sent.
		w.sendAnalyticsEvent(null, Map.of("gold", 6));
		assertEquals("init\nlevel_up {}\nspend {gold=5}\n", log("Analytics"));
	}

	@Test
	public void attributionCallsReachTheServiceAndGatedOnesWaitForInitialise() {
		JagexMobileSDKWrapper w = TestApp.start().wrapper;
		// Both calls come before initialise, and neither "early" nor "account 7" appears later, so
		// gated calls made too early are dropped rather than replayed.
		w.sendAttributionEvent("early");
		w.setAttributionAccountId(7);
		w.initialiseAttributionService();
		// The second initialise logs no second "init".
		w.initialiseAttributionService();
		w.setAttributionAccountId(42);
		w.setThirdPartyConsent(true, false, true);
		w.sendAttributionEvent("tutorial");
		w.sendAttributionEvent("spend", Map.of("gold", 5));
		assertEquals("init YOUR_ATTRIBUTION_APP_TOKEN\naccount 42\nconsent true false true\ntutorial {}\nspend {gold=5}\n",
				log("Attribution"));
	}

	@Test
	public void requestReviewRequestsAndLaunchesTheFlow() {
		TestApp.start().wrapper.requestReview();
		assertEquals("requested for com.nordetec.mobile951\nflow launched for com.nordetec.mobile951 in MainActivity\n",
				log("Review"));
	}

	@Test
	public void preferencesSurviveARestartAndDefaultWhenAbsent() {
		JagexMobileSDKWrapper w = TestApp.start().wrapper;
		// Each store returns true on success; && stops at the first false.
		assertTrue(w.storePreferenceOnDevice("s", "v") && w.storePreferenceOnDevice("i", 9) && w.storePreferenceOnDevice("b", true));
		assertTrue(w.storePreferenceOnDevice("gone", "x") && w.removePreferenceFromDevice("gone"));
		// A fresh activity and wrapper, so the values below must come back from device storage.
		w = TestApp.start().wrapper;
		assertEquals("v", w.loadPreferenceFromDevice("s", "d"));
		assertEquals(9, w.loadPreferenceFromDevice("i", 0));
		assertTrue(w.loadPreferenceFromDevice("b", false));
		// A removed key gives the caller's default, as does a key never stored, for each value
		// type.
		assertEquals("d", w.loadPreferenceFromDevice("gone", "d"));
		assertEquals(4, w.loadPreferenceFromDevice("none", 4));
		assertFalse(w.loadPreferenceFromDevice("none", false));
	}
}
