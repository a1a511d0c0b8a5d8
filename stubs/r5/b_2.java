// Stand-in for AdMob: InterstitialAdLoadCallback (obfuscated r5.b_2; a = onAdFailedToLoad,
// b = onAdLoaded).
package r5;

import g5.l_2;

public abstract class b_2 {

    public void a(l_2 loadAdError) {
    }

    public void b(a_2 interstitialAd) {
    }
}
