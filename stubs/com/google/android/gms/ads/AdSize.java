// Stand-in for the AdMob SDK's AdSize (an ad service, not rebuilt here): it holds nothing.
package com.google.android.gms.ads;

public class AdSize {
    public AdSize(int width, int height) {
    }
}
