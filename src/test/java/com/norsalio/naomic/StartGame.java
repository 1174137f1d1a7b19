/*
 * Starts the naomic activity under Robolectric for the tests, optionally registering a billing
 * service to answer the Play Store bind. It then runs the main looper, so that the posted start-up
 * work is done before the controller is returned.
 */
package com.norsalio.naomic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.vending.billing.PlayStoreBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The host: starts the game under Robolectric, with the Play Store's billing stand-in bound. mvn -q test -Dtest=StartGame */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	static ActivityController<naomic> start(PlayStoreBillingService store) {
		Application app = RuntimeEnvironment.getApplication();
		// With a null store nothing is registered, which withoutBillingServiceBuyingCreditsNothing
		// relies on.
		if (store != null)
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "billing"), store);
		ActivityController<naomic> game = Robolectric.buildActivity(naomic.class).setup();
		// Idling runs the work posted during setup, such as the service connection and the
		// inventory query, so callers see a finished start-up.
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	@Test
	public void start() {
		ViewGroup content = start(new PlayStoreBillingService(RuntimeEnvironment.getApplication())).get().findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			System.out.println("content view: " + content.getChildAt(i));
	}
}
