// Stand-in for the old AdMob SDK's ad request: the stand-in AdView loads nothing, so it carries nothing.
package com.google.ads;

public class AdRequest {
}
