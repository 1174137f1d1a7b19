/*
 * Robolectric tests of the naomic game activity: its starting view and orientation, opening a URL,
 * the purchase flow through IabHelper against PlayStoreBillingService, unbinding on destroy and
 * the AdMob banner. ShadowNaomic replaces the game's static Purchases(int) and records each
 * credited item index in a shared list, which clearCredits empties before every test. Billing work
 * is posted to the main looper, so the tests call idle() after each step to run it. buy() drives a
 * whole purchase by answering the store's purchase screen and passing that answer back through
 * onActivityResult.
 */
package com.norsalio.naomic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.PlayStoreBillingService;
import com.google.ads.AdView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NaomicTest.ShadowNaomic.class)
public class NaomicTest {
	/** Sees the game's native Purchases(int), the credit for a bought item. */
	@Implements(naomic.class)
	public static class ShadowNaomic extends ShadowActivity {
		/**
		 * The list is static because Purchases is static; it is shared by all tests, which is why
		 * clearCredits empties it before each one.
		 */
		static final List<Integer> credited = new ArrayList<>();

		@Implementation
		protected static void Purchases(int index) {
			credited.add(index);
		}
	}

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * store answers every purchase unpaid, while paying overrides paid, so every purchase succeeds
	 * and is kept as owned.
	 */
	final PlayStoreBillingService store = new PlayStoreBillingService(app);
	final PlayStoreBillingService paying = new PlayStoreBillingService(app) {
		@Override
		protected boolean paid(String sku) {
			return true;
		}
	};

	@Before
	public void clearCredits() {
		ShadowNaomic.credited.clear();
	}

	static void idle() {
		// Running the looper delivers IabHelper's posted inventory and consume work and its
		// listeners, which would otherwise never run in a test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** func1(index), then the store's purchase screen answers and the answer goes back to the game. */
	Intent buy(naomic game, PlayStoreBillingService store, int index) {
		naomic.func1(index);
		idle();
		Intent screen = shadowOf(app).getNextStartedActivity();
		Intent answer = new Intent();
		// The request code is taken from the game's last intent-sender request, so it matches the
		// code IabHelper stored; answer fills the intent and returns RESULT_OK or RESULT_CANCELED.
		game.onActivityResult(shadowOf(game).getLastIntentSenderRequest().requestCode, store.answer(screen, answer), answer);
		// This second idle lets work posted after the result, such as a consume, finish before the
		// caller asserts.
		idle();
		return screen;
	}

	@Test
	public void startsTheGameViewInLandscape() {
		naomic game = StartGame.start(store).get();
		assertEquals("com.norsalio.naomic", game.getPackageName());
		ViewGroup frame = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(frame.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
	}

	@Test
	public void opensUrl() {
		StartGame.start(store);
		naomic.OpenUrl("http://example.com/page");
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.com/page"), view.getData());
	}

	@Test
	public void purchaseIndexOutOfRangeStartsNothing() {
		naomic game = StartGame.start(store).get();
		// The test treats 7 as past the last item index, so no purchase screen may start.
		naomic.func1(7);
		idle();
		assertNull(shadowOf(game).getLastIntentSenderRequest());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void startQueriesInventoryWhenStoreIsBound() {
		// A one-element array lets the anonymous subclass count calls from inside its method.
		int[] queries = {0};
		StartGame.start(new PlayStoreBillingService(app) {
			@Override
			public android.os.Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
				queries[0]++;
				return super.getPurchases(apiVersion, packageName, type, token);
			}
		});
		// Exactly one query is expected: the one made once the billing service is connected at
		// start-up.
		assertEquals(1, queries[0]);
	}

	@Test
	public void unpaidPurchaseCreditsNothing() {
		naomic game = StartGame.start(store).get();
		// Index 2 is expected to map to SKU naomic.herowars2.03; the unpaid answer ends as a
		// failed purchase, so nothing is credited.
		assertEquals("naomic.herowars2.03", buy(game, store, 2).getStringExtra("sku"));
		assertTrue(ShadowNaomic.credited.isEmpty());
	}

	@Test
	public void paidPurchaseCreditsTheItemAndIsConsumed() {
		naomic game = StartGame.start(paying).get();
		assertEquals("naomic.herowars2.05", buy(game, paying, 4).getStringExtra("sku"));
		assertEquals(List.of(4), ShadowNaomic.credited);
		// After a paid purchase the SKU is owned; an empty item list shows that consumePurchase
		// removed it again.
		assertTrue(paying.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
	}

	@Test
	public void paidResultForAnotherRequestCreditsNothing() {
		naomic game = StartGame.start(paying).get();
		naomic.func1(0);
		idle();
		Intent answer = new Intent();
		// The test treats 1 as a code other than the game's purchase request, so
		// handleActivityResult ignores the result even though it is paid.
		game.onActivityResult(1, paying.answer(shadowOf(app).getNextStartedActivity(), answer), answer);
		idle();
		assertTrue(ShadowNaomic.credited.isEmpty());
	}

	@Test
	public void withoutBillingServiceBuyingCreditsNothing() {
		// With null, StartGame registers no service, so mSetupDone never becomes true and
		// launchPurchaseFlow reports not set up instead of starting a screen.
		naomic game = StartGame.start(null).get();
		naomic.func1(0);
		idle();
		assertNull(shadowOf(game).getLastIntentSenderRequest());
		assertTrue(ShadowNaomic.credited.isEmpty());
	}

	@Test
	public void destroyUnbindsBillingService() {
		StartGame.start(store).destroy();
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		// Exactly one unbind shows that destroying the game released the connection that setup had
		// bound.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void adMobShowsOneLoadedBanner() {
		naomic game = StartGame.start(store).get();
		naomic.AdMob(1);
		idle();
		// After the second AdMob(1), a single child still shows that the call does not add a
		// second banner.
		naomic.AdMob(1);
		idle();
		assertEquals(View.VISIBLE, game.adMobLayout.getVisibility());
		assertTrue(game.adMobLayout.isAttachedToWindow());
		assertEquals(1, game.adMobLayout.getChildCount());
		AdView ad = (AdView) game.adMobLayout.getChildAt(0);
		// A ColorDrawable background shows that loadAd was called on the banner.
		assertTrue(ad.getBackground() instanceof ColorDrawable);
	}
}
