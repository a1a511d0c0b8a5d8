// Stand-in for AdMob: AdRequest and its Builder. The app adds nothing to its requests.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
