// Stand-in for AdMob: FullScreenContentCallback (obfuscated g5.k_2; a = onAdClicked, b =
// onAdDismissedFullScreenContent, c = onAdFailedToShowFullScreenContent, d = onAdImpression,
// e = onAdShowedFullScreenContent).
package g5;

public abstract class k_2 {

    public void a() {
    }

    public void b() {
    }

    public void c(a_2 adError) {
    }

    public void d() {
    }

    public void e() {
    }
}
