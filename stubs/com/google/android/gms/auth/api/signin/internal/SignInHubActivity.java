// Stand-in for Google Sign-In's account chooser and consent screen. The user of this device
// accepts: the screen grants the Fit scopes it was started with, answers RESULT_OK and closes.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.ArrayList;
import java.util.HashSet;

public class SignInHubActivity extends Activity {

    public static final String EXTRA_SCOPES = "com.google.android.gms.auth.api.signin.SCOPES";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> scopes = getIntent().getStringArrayListExtra(EXTRA_SCOPES);
        if (scopes != null) GoogleSignIn.grant(this, new HashSet<>(scopes));
        setResult(RESULT_OK);
        finish();
    }
}
