// Stand-in for AdMob: InitializationStatus. No mediation adapters here.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
