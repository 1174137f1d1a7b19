// Stand-in for the old AdMob SDK's banner view: it loads nothing; once asked to load, it shows a plain solid box
// of the banner's size, so that a shown banner can be seen.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (adSize.width * density));
		setMinimumHeight((int) (adSize.height * density));
	}

	public void loadAd(AdRequest request) {
		setBackgroundColor(0xFF2E7D32);
	}
}
