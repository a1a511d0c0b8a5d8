/*
 * A string ValueCallback that discards every value it receives.
 */
package app.jsbridge;

import android.webkit.ValueCallback;

class StringValueCallback implements ValueCallback<String> {
    @Override
    public void onReceiveValue(String value) {
        // The result is ignored.
    }
}
