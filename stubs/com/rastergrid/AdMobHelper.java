// Stand-in for a third-party AdMob helper that can't be had here: naomic only constructs it.
package com.rastergrid;

import android.app.Activity;

public class AdMobHelper {
	public AdMobHelper(Activity activity) {
	}
}
