/*
 * Drives the sign-in flow end to end on the test thread. It launches the app, waits half a second
 * and follows to the login screen, then taps the sign-in button and has Host answer the Google
 * prompt. Finally it waits on the dashboard until its progress view is gone. Each screen reached
 * goes through print, which also prints a dialog when Host reports one.
 */
package com.renvovan;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.renvovan.fmlocator.DashboardActivity;
import com.renvovan.fmlocator.LoginActivity;
import com.renvovan.fmlocator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher activity under Robolectric, with Host doing the device's and
 * the system's part, and prints each screen it reaches with its visible texts. The Google account
 * that answers the sign-in is named by -Daccount (README). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Host.start();
        print(Host.launch());
        Host.advance(500);
        LoginActivity login = Host.follow(LoginActivity.class);
        print(login);
        View signIn = login.findViewById(R.id.sign_in_button);
        System.out.println("-> tap " + ((android.widget.TextView) signIn).getText());
        signIn.performClick();
        // Without -Daccount the sign-in is answered as Ann Lee.
        Host.answerSignIn(login, System.getProperty("account", "Ann Lee"));
        DashboardActivity dashboard = Host.follow(DashboardActivity.class);
        View progress = dashboard.findViewById(R.id.circle_progress);
        // The wait ends only once circle_progress is GONE, which the await names as the circles
        // being in, so the printed dashboard shows them.
        Host.await("the circles", () -> progress.getVisibility() == View.GONE);
        print(dashboard);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + Host.texts(activity.getWindow().getDecorView()));
        // A null dialog adds no second line.
        Dialog dialog = Host.dialog();
        if (dialog != null) {
            System.out.println("   dialog: " + Host.texts(dialog.getWindow().getDecorView()));
        }
    }
}
