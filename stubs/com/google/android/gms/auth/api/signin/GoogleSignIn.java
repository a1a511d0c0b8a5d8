// Stand-in for Google Sign-In: GoogleSignIn. The granted scopes are kept in the app's shared
// preferences ("gms_signin"). Requesting permissions starts the consent screen
// (internal.SignInHubActivity) for a result with the caller's request code; that screen grants
// the scopes it is given.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.fitness.FitnessOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignIn {

    private static final String PREFS = "gms_signin";
    private static final String KEY_SCOPES = "granted_scopes";

    public static GoogleSignInAccount getAccountForExtension(Context context, FitnessOptions options) {
        return new GoogleSignInAccount(context);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, FitnessOptions options) {
        return account != null && account.getGrantedScopes().containsAll(options.getScopes());
    }

    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, FitnessOptions options) {
        Intent intent = new Intent(activity, SignInHubActivity.class);
        intent.putStringArrayListExtra(SignInHubActivity.EXTRA_SCOPES, new ArrayList<>(options.getScopes()));
        activity.startActivityForResult(intent, requestCode);
    }

    static Set<String> grantedScopes(Context context) {
        return new HashSet<>(prefs(context).getStringSet(KEY_SCOPES, new HashSet<>()));
    }

    public static void grant(Context context, Set<String> scopes) {
        Set<String> granted = grantedScopes(context);
        granted.addAll(scopes);
        prefs(context).edit().putStringSet(KEY_SCOPES, granted).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
