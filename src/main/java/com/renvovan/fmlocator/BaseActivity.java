/*
 * Base for activities that watch connectivity and handle a forced logout. A receiver registered
 * from onCreate to onDestroy shows an indefinite offline snackbar when there is no active network.
 * When a network is active, it hides the snackbar and calls the subclass hook onNetworkAvailable.
 * Between onStart and onStop the activity is on EventBus; on a SimpleResponseBody event it clears
 * the session, signs out of Facebook or Google, opens LoginActivity and finishes.
 */
package com.renvovan.fmlocator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;

import com.renvovan.model.SimpleResponse;
import com.renvovan.utils.SessionManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity {
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // An active network info of any type counts as online; null means offline.
                if (((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null) {
                    snackbar.dismiss();
                    BaseActivity.this.onNetworkAvailable();
                } else {
                    snackbar.setText("No internet connection!");
                    snackbar.show();
                }
            }
        }
    };
    private GoogleSignInClient signInClient;
    private Snackbar snackbar;

    /**
     * Called from the receiver each time a connectivity broadcast finds an active network, so it
     * can run more than once per activity.
     */
    protected abstract void onNetworkAvailable();


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // LENGTH_INDEFINITE keeps the offline text until it is dismissed. The
        // snackbar must exist before the receiver is registered, because onReceive uses it.
        snackbar = Snackbar.make(findViewById(android.R.id.content), "", Snackbar.LENGTH_INDEFINITE);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(this.connectivityReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; the receiver lives for the whole activity, not
        // only while it is visible.
        unregisterReceiver(this.connectivityReceiver);
    }


    // Clears the session, signs out of Facebook or Google and returns to the login screen
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SimpleResponse.SimpleResponseBody simpleResponse) {
        // The session is cleared first, whichever provider is then signed out.
        SessionManager.getInstance().clearSession();
        // A current Facebook token takes priority: logOut returns at once, so navigation follows
        // directly.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
            startActivity(new Intent(BaseActivity.this, LoginActivity.class));
            finish();
        } else if (signInClient != null) {
            // For Google, navigation waits until signOut completes; the listener is tied to this
            // activity's lifecycle.
            signInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public final void onComplete(Task<Void> task) {
                    startActivity(new Intent(BaseActivity.this, LoginActivity.class));
                    finish();
                }
            });
        } else {
            startActivity(new Intent(BaseActivity.this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilt on every start with email and profile requested; if it is null, onMessageEvent
        // skips the Google sign-out.
        signInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                .requestProfile()
                .build());
        // EventBus refuses a second registration of the same subscriber, so the check keeps
        // repeated starts from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Logout events posted while the activity is stopped are not delivered to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }
}
