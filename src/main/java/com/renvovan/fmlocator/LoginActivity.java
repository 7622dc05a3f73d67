/*
 * Starts Google sign-in from the button, turns the returned account into a signup request sent
 * through ApiClient, and waits for the server's UserLookupResponseBody on the event bus. On
 * success it stores the user id, session id and profile in SessionManager and replaces itself with
 * DashboardActivity. The bus subscription lasts from onStart to onStop, so the reply is handled
 * only while the screen is started.
 */
package com.renvovan.fmlocator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.renvovan.model.UserLookupResponse;
import com.renvovan.model.UserOnlyRequest;
import com.renvovan.network.ApiClient;
import com.renvovan.utils.SessionManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Signs in with Google, then signs up with the server, which answers with the session that the
 * other screens send along.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Tags the sign-in launch so onActivityResult can ignore results for other requests.
     */
    private static final int RC_SIGN_IN = 9001;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail().requestProfile().build();
                startActivityForResult(GoogleSignIn.getClient(LoginActivity.this, options).getSignInIntent(), RC_SIGN_IN);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_SIGN_IN) return;
        try {
            // getResult throws ApiException when sign-in was cancelled or failed; that ends in the
            // toast, and nothing is sent.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            UserOnlyRequest request = new UserOnlyRequest();
            request.cmd = "signup";
            request.request.user.signup_type = "google";
            request.request.user.user_name = account.getDisplayName();
            // A missing photo is sent as null rather than throwing on toString.
            request.request.user.image = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null;
            // The account id serves as the signup token.
            request.request.user.token = account.getId();
            ApiClient.getInstance().sendJson(new Gson().toJson(request));
        } catch (ApiException e) {
            Toast.makeText(this, "Sign in failed!", Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserLookupResponse.UserLookupResponseBody response) {
        // A non-zero status or a missing user counts as failure; the screen stays, so the user can
        // try again.
        if (response.status_code != 0 || response.user == null) {
            Toast.makeText(this, "Sign up failed!", Toast.LENGTH_SHORT).show();
            return;
        }
        // commit writes synchronously, so both ids are stored before the dashboard is started.
        SessionManager.getInstance().prefs.edit().putString("user_id", response.user.user_id)
                .putString("session_id", response.user.session_id).commit();
        SessionManager.getInstance().setUserName(response.user.user_name);
        SessionManager.getInstance().setProfileImage(response.user.image);
        startActivity(new Intent(this, DashboardActivity.class));
        // finish removes the login screen from the back stack.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isRegistered guards against registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }
}
