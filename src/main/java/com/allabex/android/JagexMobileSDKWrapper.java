/*
 * Bridges one game activity to its mobile services: sign-in token handoff, push and local
 * notifications, analytics, attribution, the in-app store, the Play review prompt and private
 * device preferences. init must run first, because it builds the OAuth config and the auth,
 * payments, SSO, review and notification clients; methods that use a client without a null check
 * throw if called before it. Each asynchronous store task first connects the payments client, runs
 * its real request inside the connect success callback, and records the outcome in a status field
 * that the caller polls. Sign-in results are held as a token plus result code, which getSSOToken
 * hands out once and then resets.
 */
package com.allabex.android;

import analytics.Analytics;
import attribution.Attribution;
import auth.AuthCallback;
import auth.AuthClient;
import icons.NotificationIcons;
import localnotification.DeviceTokenListener;
import localnotification.LocalNotificationManager;
import paymentlistener.PaymentsListener;
import sdkconfig.OAuthConfig;
import sdkconfig.OAuthConfigBuilder;
import sdkresult.SdkResult;
import sso.SsoClient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.allabex.mobilesdk.federatedLogin.FederatedLoginAuthActivity;
import com.allabex.mobilesdk.notifications.MobileNotificationService;
import com.allabex.mobilesdk.payments.PaymentsClient;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.nordetec.mobile951.SessionBridge;

import java.util.HashMap;
import java.util.Map;

public class JagexMobileSDKWrapper {

	/**
	 * Outcome of applyPendingTransactions; code is what getPendingTransactionApplicationState
	 * returns, so 0 not started, 1 in progress, 2 success, 3 failed. This encoding differs from
	 * the request status fields below, where 1 means success and 2 means failure.
	 */
	enum TransactionApplyState {
		NOT_STARTED(0),
		IN_PROGRESS(1),
		APPLY_SUCCESS(2),
		APPLY_FAILED(3);

		public final int code;
		TransactionApplyState(int code) {
			this.code = code;
		}
	}

	private MainActivity activity;

	private OAuthConfig oauthConfig;

	private AuthClient authClient;

	private PaymentsClient paymentsClient;

	private String socialChallengeToken = "";

	/**
	 * Paired with ssoToken. -2 is the reset value written whenever the token is cleared, by
	 * getSSOToken and revokeOAuth2Credentials. authCallback writes -1 when the SDK result is null.
	 */
	private int resultCode = -2;

	/**
	 * Set once the matching service has been initialised, so repeat init calls are ignored. The
	 * user-id setters and the one-argument attribution sender check these flags and do nothing
	 * while they are false.
	 */
	private boolean attributionInitialised = false;
	private boolean notificationInitialised = false;

	// Request states: 0 = in progress, 1 = succeeded, 2 = failed
	private int shopDataStatus = 2;
	/**
	 * Purchase and history statuses start at 1, while shopDataStatus starts at 2. A poll before
	 * the first request therefore reports success for these two and failure for shop data.
	 */
	private int purchaseStatus = 1;
	private int purchaseHistoryStatus = 1;

	private ReviewManager reviewManager;

	private LocalNotificationManager notificationManager;

	/**
	 * Written only by applyPendingTransactions and its callbacks. IN_PROGRESS also acts as the
	 * guard against starting a second run.
	 */
	private TransactionApplyState pendingTransactionState = TransactionApplyState.NOT_STARTED;

	private SsoClient ssoClient;

	/**
	 * Draws the drawable at its intrinsic size onto a new ARGB_8888 bitmap, with bounds stretched
	 * to the whole canvas. It needs a drawable with a positive intrinsic size, because
	 * createBitmap rejects a width or height of zero or less, and a drawable without an intrinsic
	 * size reports -1.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Static, so the federated login flag can be set before any wrapper exists.
	 */
	public static void setTriggerGoogleLoginDoBScopeFailure(boolean enable)
	{
		FederatedLoginAuthActivity.setTriggerDoBScopeFailure(enable);
	}

	/**
	 * Only keeps the activity; no client exists until init runs.
	 */
	public JagexMobileSDKWrapper(MainActivity mainActivity)
	{
		this.activity = mainActivity;
	}

	/**
	 * Builds the OAuth config from the arguments with a fixed redirect URI, then creates every
	 * client from that one config. The experiments string goes only to the SSO client. Calling
	 * init again replaces each client with a new instance.
	 */
	public void init(String clientId, String gameName, String clientSecret, String locale, String channel, String realm, String clientVersion, String experiments, String demographic)
	{

		OAuthConfigBuilder oauthConfigBuilder = new OAuthConfigBuilder(this.activity);
		oauthConfigBuilder.setClientId(clientId);
		oauthConfigBuilder.setGameName(gameName);
		oauthConfigBuilder.setRedirectUri("com.nordetec.mobile951:/oauth2redirect");
		oauthConfigBuilder.setLocale(locale);
		oauthConfigBuilder.setChannel(channel);
		oauthConfigBuilder.setRealm(realm);
		oauthConfigBuilder.setClientVersion(clientVersion);
		oauthConfigBuilder.setDemographic(demographic);
		this.oauthConfig = oauthConfigBuilder.build();

		this.reviewManager = ReviewManagerFactory.create(this.activity);

		this.ssoClient = new SsoClient(this.oauthConfig, experiments, this.activity.getPackageName());

		// Create the client
		this.authClient = new AuthClient(this.activity, this.oauthConfig);

		this.paymentsClient = new PaymentsClient(this.activity, this.oauthConfig);

		// Supplies the notification icons. The large icon is loaded from its drawable resource and
		// rasterised through drawableToBitmap, and the small icon is returned as a resource id.
		// The qualified outer this is needed because the parameter named activity shadows the
		// wrapper's field.
		this.notificationManager = new LocalNotificationManager() {
			@Override
			protected Bitmap getLargeIcon(Activity activity) {
				Drawable drawable = JagexMobileSDKWrapper.this.activity.getResources().getDrawable(NotificationIcons.largeIcon, null);
				return drawableToBitmap(drawable);
			}

			@Override
			protected int getSmallIcon(Activity activity) {
				return NotificationIcons.smallIcon;
			}
		};

	}

	/**
	 * The three sign-in entry points all delegate to the session bridge with this wrapper; the
	 * state argument of authenticateWithGooglePlay is not passed on.
	 */
	protected void requestGameToken() {
		SessionBridge.requestToken(this);
	}

	public void authenticateWithGooglePlay(int state) {
        SessionBridge.requestToken(this);
    }

	protected void authenticateWithJagexWeb() {
		SessionBridge.requestToken(this);
    }

	/**
	 * The answer comes from the session bridge, not from ssoToken or resultCode.
	 */
	protected boolean isUserAuthenticated() {
		return SessionBridge.authenticated();
    }

	/**
	 * Shared callback for web sign-in responses; it copies the result's value and code into the
	 * token state through setSSOTokenState. A null result stores "" with code -1. A non-null value
	 * is cast to String, so any other value type throws ClassCastException here.
	 */
	private AuthCallback authCallback = new AuthCallback()
	{
		@Override
		public void onAuthResult(SdkResult result)
		{
			String accessToken = (result != null) ? (String) result.getValue() : "";
			int resultCode = (result != null) ? result.code : -1;
			setSSOTokenState(accessToken, resultCode);
		}
	};

	/**
	 * The callback passed here ignores its result, so this call leaves ssoToken and resultCode
	 * unchanged.
	 */
	protected void requestOAuth2Tokens(String userName, String password, String isp, String previousSSO)
	{
		if(this.authClient != null)
		{
			this.authClient.requestTokens(this.activity, userName, password, isp, previousSSO, new AuthCallback() {
				@Override
				public void onAuthResult(SdkResult result) {}
			});
		}
	}

	/**
	 * The response reaches the token state only through authCallback. Before init, authClient is
	 * null and the call does nothing.
	 */
	protected void handleAuthenticateWithJagexWebResponse(int resultCode, Intent data)
	{
		if(this.authClient != null)
		{
			this.authClient.handleAuthResponse(this.activity, this.oauthConfig, resultCode, data, true, authCallback);
		}
	}

	/**
	 * The token is cleared before any revocation, so a stale token cannot be handed out even when
	 * revocation is skipped. Revocation runs only when the bridge reports a signed-in user; the
	 * client is then replaced by a new one built from the same config.
	 */
	protected void revokeOAuth2Credentials ()
	{
		// Clear old SSO token
		setSSOTokenState("", -2);

		if(this.authClient != null && isUserAuthenticated())
		{
			this.authClient.revokeCredentials(new AuthCallback()
			{
				@Override
				public void onAuthResult(SdkResult result) {}
			});
			// Replace the auth client with a fresh instance
			this.authClient = new AuthClient(this.activity, this.oauthConfig);
		}
	}
	// Make SSO token available
	protected String getSSOToken ()
	{
		// Read-once handoff: it returns the current token, then resets the token to "" and the
		// code to -2. For example, after authCallback stores "abc" with code 0, the first call
		// returns "abc" and a second returns "". Because the code is reset too, callers must read
		// getResultCode before calling this.
		if (this.ssoToken == null) {
			this.ssoToken = "";
		}

		String tempSSOToken = this.ssoToken;
		// Clear out the Token and reset resultCode, so we don't use the same Token again.
		setSSOTokenState("", -2);
		return tempSSOToken;
	}

	/**
	 * Read this before getSSOToken, since that call resets it to -2.
	 */
	protected int getResultCode () {
		return this.resultCode;
	}

	/**
	 * Apart from the null-to-empty step in getSSOToken, the token changes only through
	 * setSSOTokenState, together with resultCode.
	 */
	private String ssoToken = "";
	public void setSSOTokenState (String token, int code) {
		this.ssoToken = token;
		this.resultCode = code;
	}

	protected void setSocialChallengeToken(String token)
	{
		this.socialChallengeToken = token;
	}

	protected void initialiseNotificationService()
	{
		// The flag is set after initialise returns, so an exception thrown there leaves it false
		// and a later call retries.
		if (!this.notificationInitialised) {
			MobileNotificationService.initialise(this.activity);
			this.notificationInitialised = true;
		}
	}

	/**
	 * Asynchronous. When the listener fires, the token value is cast to String and forwarded to
	 * DeviceTokenReceiver.
	 */
	protected void getLatestDeviceToken()
	{
		DeviceTokenListener listener = new DeviceTokenListener() {

			@Override
			public void onDeviceToken(SdkResult deviceTokenResult) {
				String token = (String)deviceTokenResult.getValue();
				DeviceTokenReceiver.setDeviceToken(token);
			}
		};
		MobileNotificationService.requestDeviceToken(listener);
	}

	protected void setNotificationUserID(long userId) {
		// A user id passed before initialiseNotificationService is dropped, not queued.
		if(this.notificationInitialised)
		{
			MobileNotificationService.setUserId(this.activity, String.valueOf(userId));
		}
	}

	/**
	 * No flag guards this, unlike attribution and notifications, so every call runs Analytics.init
	 * again.
	 */
	protected void initialiseAnalyticsService() {
		Analytics.init(this.activity);
	}

	public void sendAnalyticsEvent(String event) {
		sendAnalyticsEvent(event, null);
	}

	/**
	 * A null event is ignored. A null map becomes a new empty HashMap, so the SDK always gets a
	 * map, while a supplied map is passed on as the same object.
	 */
	public void sendAnalyticsEvent(String event, Map<String, Object> map) {
		if(event!=null) {
			Map<String, Object> eventParams;
			if(map == null) {
				eventParams = new HashMap<String, Object>();
			} else {
				eventParams = map;
			}
			Analytics.sendEvent(this.activity, event, eventParams);
		}
	}

	protected void initialiseAttributionService() {
		if (!this.attributionInitialised) {
			Attribution.init(this.activity, "YOUR_ATTRIBUTION_APP_TOKEN", "YOUR_ATTRIBUTION_APP_SECRET");
			this.attributionInitialised = true;
		}
	}

	protected void setAttributionAccountId(long userId) {
		if (this.attributionInitialised) {
			Attribution.setAccountId(String.valueOf(userId));
		}
	}

	/**
	 * Consent is forwarded whether or not attribution has been initialised.
	 */
	public void setThirdPartyConsent(boolean requestDataSharing, boolean allowDataSharing, boolean requestTargetedAds) {
		Attribution.setThirdPartyConsent(this.activity, requestDataSharing, allowDataSharing, requestTargetedAds);
	}

	/**
	 * Only this one-argument form checks the init flag; the two-argument form sends an event
	 * regardless.
	 */
	public void sendAttributionEvent(String event) {
		if (this.attributionInitialised) {
			sendAttributionEvent(event, null);
		}
	}

	public void sendAttributionEvent(String event, Map<String, Object> map) {
		if(event!=null) {
			Map<String, Object> eventParams;
			if(map == null) {
				eventParams = new HashMap<String, Object>();
			} else {
				eventParams = map;
			}
			Attribution.sendEvent(event, eventParams);
		}
	}

	/**
	 * The category argument is not passed on; the shop opens at its main view.
	 */
	protected void openShop(int category)
	{
		if(this.authClient != null)
		{
			this.paymentsClient.openShop(this.activity);
		}
	}

	protected void openShopCategories(int category, int sku)
	{
		this.paymentsClient.openShopCategory(this.activity, category, sku);
	}

	/**
	 * Two steps, connect and then request shop data. The status is 0 while running, 2 if either
	 * step fails and 1 only after both succeed, and callers poll requestShopDataStatus for it.
	 * Before init the status is left unchanged.
	 */
	public void requestShopData() {
		if (this.paymentsClient != null) {
			this.shopDataStatus = 0;
			this.paymentsClient.connect(this.activity, new PaymentsListener() {

				@Override
				public void onFailure(int responseCode) {
					shopDataStatus = 2;
				}

				@Override
				public void onSuccess() {
					paymentsClient.requestShopData(activity, new PaymentsListener() {

						@Override
						public void onFailure(int responseCode) {
							shopDataStatus = 2;
						}

						@Override
						public void onSuccess() {
							shopDataStatus = 1;
						}
					});
				}
			});
		}
	}

	public int requestShopDataStatus() {
		return this.shopDataStatus;
	}

	/**
	 * Each catalogue accessor forwards to the payments client and, before init, returns a
	 * fallback: -1 for counts, ids and indices, "" for strings, 0 for prices and discounts, and
	 * false for flags.
	 */
	public int getCategoryCount() {
		return this.paymentsClient != null ? this.paymentsClient.getCategoryCount() : -1;
	}
	public int getCategoryID(int categoryIndex) {
		return this.paymentsClient != null ? this.paymentsClient.getCategoryID(categoryIndex) : -1;
	}
	public String getCategoryNameForCategoryID(int categoryID) {
		return this.paymentsClient != null ? this.paymentsClient.getCategoryNameForCategoryID(categoryID) : "";
	}
	public String getCategoryNameForIndex(int categoryIndex) {
		return this.paymentsClient != null ? this.paymentsClient.getCategoryNameForIndex(categoryIndex) : "";
	}
	public int getIndexForCategoryID(int categoryID) {
		return this.paymentsClient != null ? this.paymentsClient.getIndexForCategoryID(categoryID) : -1;
	}
	public int getIndexForCategoryName(String categoryName) {
		return this.paymentsClient != null ? this.paymentsClient.getIndexForCategoryName(categoryName) : -1;
	}
	public String getProductID(int categoryIndex, int productIndex) {
		return this.paymentsClient != null ? this.paymentsClient.getProductID(categoryIndex, productIndex) : "";
	}
	public String getProductName(int categoryIndex, int productIndex) {
		return this.paymentsClient != null ? this.paymentsClient.getProductName(categoryIndex, productIndex) : "";
	}
	public String getProductType(int categoryIndex, int productIndex) {
		return this.paymentsClient != null ? this.paymentsClient.getProductType(categoryIndex, productIndex) : "";
	}
	public long getProductPriceAsMicroUnits(int categoryIndex, int productIndex) {
		return this.paymentsClient != null ? this.paymentsClient.getProductPriceAsMicroUnits(categoryIndex, productIndex) : 0L;
	}
	public String getProductPrice(int categoryIndex, int productIndex) {
		return this.paymentsClient != null ? this.paymentsClient.getProductPrice(categoryIndex, productIndex) : "";
	}
	public String getProductCurrencyCode(int categoryIndex, int productIndex) {
		return this.paymentsClient != null ? this.paymentsClient.getProductCurrencyCode(categoryIndex, productIndex) : "";
	}
	public String getCategoryDescription(int categoryIndex)
	{
		return this.paymentsClient != null ? this.paymentsClient.getCategoryDescription(categoryIndex) : "";
	}
	public int getProductCount(int categoryIndex)
	{
		return this.paymentsClient != null ? this.paymentsClient.getProductCount(categoryIndex) : -1;
	}
	public boolean isProductAvailable(int categoryIndex, int productIndex)
	{
		return this.paymentsClient != null ? this.paymentsClient.isProductAvailable(categoryIndex, productIndex) : false;
	}
	public boolean isProductRecommended(int categoryIndex, int productIndex)
	{
		return this.paymentsClient != null ? this.paymentsClient.isProductRecommended(categoryIndex, productIndex) : false;
	}

	/**
	 * Same connect-then-act pattern as requestShopData, with status 0, then 1 or 2. There is no
	 * null check on the client, so a call before init throws after the status is already set to 0.
	 */
	public void purchaseItem(final String productIdentifier) {
		this.purchaseStatus = 0;
		this.paymentsClient.connect(this.activity, new PaymentsListener() {

			@Override
			public void onFailure(int responseCode) {
				purchaseStatus = 2;
			}

			@Override
			public void onSuccess() {
				paymentsClient.purchaseItem(activity, productIdentifier, new PaymentsListener() {
					@Override
					public void onFailure(int responseCode) {
						purchaseStatus = 2;
					}

					@Override
					public void onSuccess() {
						purchaseStatus = 1;
					}
				});
			}
		});
	}

	public int getPurchaseStatus() {
		return this.purchaseStatus;
	}

	/**
	 * The try covers only starting the connection: a throw there, such as from a null client, sets
	 * the status to 2 instead of propagating. Failures reported later through the listeners set 2
	 * in the callbacks.
	 */
	public void beginFetchPurchaseHistory() {
		this.purchaseHistoryStatus = 0;
		try {
			this.paymentsClient.connect(this.activity, new PaymentsListener() {

				@Override
				public void onFailure(int responseCode) {
					purchaseHistoryStatus = 2;
				}

				@Override
				public void onSuccess() {
					paymentsClient.fetchPurchaseHistory(new PaymentsListener() {

						@Override
						public void onFailure(int responseCode) {
							purchaseHistoryStatus = 2;
						}

						@Override
						public void onSuccess() {
							purchaseHistoryStatus = 1;
						}
					});
				}
			});
		} catch (Throwable e) {
			this.purchaseHistoryStatus = 2;
		}
	}

	public int getPurchaseHistoryStatus() {
		return this.purchaseHistoryStatus;
	}

	public long getProductIntroductoryPriceAsMicroUnits(int categoryIndex, int productIndex) {
		return this.paymentsClient != null ? this.paymentsClient.getProductIntroductoryPriceAsMicroUnits(categoryIndex, productIndex) : 0L;
	}
	public int getProductIntroductoryPriceDiscount(int categoryIndex, int productIndex) {
		return this.paymentsClient != null ? this.paymentsClient.getProductIntroductoryPriceDiscount(categoryIndex, productIndex) : 0;
	}
	public String getProductFreeTrialPeriod(int categoryIndex, int productIndex) {
		return this.paymentsClient != null ? this.paymentsClient.getProductFreeTrialPeriod(categoryIndex, productIndex) : "";
	}
	public String getProductIntroductoryPrice(int categoryIndex, int productIndex) {
		return this.paymentsClient != null ? this.paymentsClient.getProductIntroductoryPrice(categoryIndex, productIndex) : "";
	}
	/**
	 * Any throwable, including a null client before init, counts as not eligible.
	 */
	public boolean eligibleForFreeTrial() {
		boolean forFreeTrial;
		try {
			forFreeTrial = this.paymentsClient.eligibleForFreeTrial();
		} catch (Throwable ignored) {
			forFreeTrial = false;
		}
		return forFreeTrial;
	}

	public boolean eligibleForIntroductoryPrice() {
		boolean forIntroductoryPrice;
		try {
			forIntroductoryPrice = this.paymentsClient.eligibleForIntroductoryPrice();
		} catch (Throwable ignored) {
			forIntroductoryPrice = false;
		}
		return forIntroductoryPrice;
	}

	/**
	 * The preference helpers use the activity's private SharedPreferences, which are scoped to
	 * this activity class. Each value type has its own overload; reading a key that was stored
	 * with another type makes SharedPreferences throw ClassCastException.
	 */
	public String loadPreferenceFromDevice(String key, String valueIfNone) {
		SharedPreferences sp = this.activity.getPreferences(Context.MODE_PRIVATE);
		return sp.getString(key, valueIfNone);
	}

	/**
	 * commit writes synchronously and returns whether the write succeeded, so callers get a real
	 * result, unlike with apply.
	 */
	public boolean storePreferenceOnDevice(String key, String value)
	{
		SharedPreferences sp = this.activity.getPreferences((Context.MODE_PRIVATE));
		SharedPreferences.Editor editor = sp.edit();

		editor.putString(key, value);
		return editor.commit();
	}

	public int loadPreferenceFromDevice(String key, int valueIfNone) {
		SharedPreferences sp = this.activity.getPreferences(Context.MODE_PRIVATE);
		return sp.getInt(key, valueIfNone);
	}

	public boolean storePreferenceOnDevice(String key, int value)
	{
		SharedPreferences sp = this.activity.getPreferences((Context.MODE_PRIVATE));
		SharedPreferences.Editor editor = sp.edit();

		editor.putInt(key, value);
		return editor.commit();
	}

	public boolean loadPreferenceFromDevice(String key, boolean valueIfNone) {
		SharedPreferences sp = this.activity.getPreferences(Context.MODE_PRIVATE);
		return sp.getBoolean(key, valueIfNone);
	}

	public boolean storePreferenceOnDevice(String key, boolean value)
	{
		SharedPreferences sp = this.activity.getPreferences((Context.MODE_PRIVATE));
		SharedPreferences.Editor editor = sp.edit();

		editor.putBoolean(key, value);
		return editor.commit();
	}

	/**
	 * Removing a key that is absent still commits and is not an error.
	 */
	public boolean removePreferenceFromDevice(String key)
	{
		SharedPreferences sp = this.activity.getPreferences((Context.MODE_PRIVATE));
		SharedPreferences.Editor editor = sp.edit();

		editor.remove(key);
		return editor.commit();
	}

	/**
	 * The empty listener means completion of the review flow is not reported back.
	 */
	public void LaunchReview(ReviewInfo reviewInfo) {
		this.reviewManager.launchReviewFlow(this.activity, reviewInfo).addOnCompleteListener(task -> {});
	}

	/**
	 * Requests a ReviewInfo, then launches the flow with it. On failure the error code is read and
	 * discarded, so nothing is launched and nothing reaches the caller.
	 */
	public void requestReview() {
		this.reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				LaunchReview(task.getResult());
				return;
			}
			// The request failed; read its error code and continue.
			((ReviewException) task.getException()).getErrorCode();
		});
	}

	/**
	 * The notification methods forward to the local notification manager with the wrapper's own
	 * activity; all of them need init to have run.
	 */
	public void createNotificationChannel(final String channelID, final String channelName, final String channelDescription, final int importance) {
		this.notificationManager.createChannel(this.activity, channelID, channelName, channelDescription, importance);
	}

	public void deleteNotificationChannel(String channelID) {
		this.notificationManager.deleteChannel(this.activity, channelID);
	}

	public void addExistingNotificationChannelToGroup(String channelID, String groupID) {
		this.notificationManager.addChannelToGroup(activity, channelID, groupID);
	}

	public int sendNotificationToChannel(String locTitle, String locBody, String channelID, int icon, int l_id) {
		return this.notificationManager.sendToChannel(this.activity, locTitle, locBody, channelID, icon, l_id);
	}

	public int sendLocalNotification(String locTitle, String locBody, int l_delta, int l_id) {
		return this.notificationManager.sendLocal(this.activity, locTitle, locBody, l_delta, l_id);
	}

	public int sendGroupedNotificationToChannel(String notificationTitle, String notificationBody, String notificationChannel, int groupID, int notificationID, String notificationGroupTitle, int notificationDelta) {
		return this.notificationManager.sendGroupedToChannel(this.activity, notificationTitle, notificationBody, notificationChannel, groupID, notificationID, notificationGroupTitle, notificationDelta);
	}

	public int sendGroupedLocalNotification(String notificationTitle, String notificationBody, int groupID, int notificationID, String notificationGroupTitle, int notificationDelta) {
		return this.notificationManager.sendGroupedLocal(this.activity, notificationTitle, notificationBody, groupID, notificationID, notificationGroupTitle, notificationDelta);
	}

	public void cancelLocalNotification(int l_id) {
		this.notificationManager.cancelLocal(this.activity, l_id);
	}

	/**
	 * Returns 1 when scheduled and 2 when not, matching the 1/2 success and failure codes instead
	 * of a boolean.
	 */
	public int isLocalNotificationScheduled(int l_id) {
		return this.notificationManager.isScheduled(this.activity, l_id) ? 1 : 2;
	}

	public void createNotificationChannelGroup(String groupID, String groupName) {
		this.notificationManager.createChannelGroup(this.activity, groupID, groupName);
	}

	public void deleteNotificationChannelGroup(String groupID) {
		this.notificationManager.deleteChannelGroup(this.activity, groupID);
	}

	public void createNotificationChannelAndAddToGroup(String channelID, String groupID, String channelName, String channelDescription, int importance) {
		this.notificationManager.createChannelInGroup(this.activity, channelID, groupID, channelName, channelDescription, importance);
	}

	public boolean getChannelNotificationSetting(String channelID) {
		return this.notificationManager.isChannelEnabled(this.activity, channelID);
	}

	/**
	 * Uses the same 1/2 encoding as isLocalNotificationScheduled; getNotificationsEnabled returns
	 * the same check as a boolean.
	 */
	public int getNotificationEnabled() {
		return this.notificationManager.areNotificationsEnabled(this.activity) ? 1 : 2;
	}

	protected int getPendingTransactionApplicationState() {
		return this.pendingTransactionState.code;
	}

	protected boolean getNotificationsEnabled() {
		return this.notificationManager.areNotificationsEnabled(this.activity);
	}

	protected void openNotificationSettings() {
		this.notificationManager.openSettings(this.activity);
	}

	/**
	 * Re-entry guard: a call made while a run is IN_PROGRESS returns at once, so no second
	 * connection starts. A finished run, successful or failed, allows a new attempt. A normal
	 * trace is NOT_STARTED (0), then IN_PROGRESS (1), then APPLY_SUCCESS (2) or APPLY_FAILED (3).
	 */
	protected void applyPendingTransactions() {
		if (this.pendingTransactionState == TransactionApplyState.IN_PROGRESS) {
			return;
		}
		this.pendingTransactionState = TransactionApplyState.IN_PROGRESS;

		// As in beginFetchPurchaseHistory, only a throw while starting the connection is caught
		// here; later failures arrive through the listeners.
		try {
			this.paymentsClient.connect(this.activity, new PaymentsListener() {
				@Override
				public void onFailure(int responseCode) {
					pendingTransactionState = TransactionApplyState.APPLY_FAILED;
				}

				@Override
				public void onSuccess() {
					paymentsClient.applyPendingTransactions(new PaymentsListener() {
						@Override
						public void onFailure(int responseCode) {
							pendingTransactionState = TransactionApplyState.APPLY_FAILED;
						}

						@Override
						public void onSuccess() {
							pendingTransactionState = TransactionApplyState.APPLY_SUCCESS;
						}
					});
				}
			});
		} catch (Throwable e) {
			pendingTransactionState = TransactionApplyState.APPLY_FAILED;
		}
	}

}
