/*
 * Runs the app under Robolectric through start-up routing, Google sign-in, creating and joining
 * circles, logout, losing the session, and going offline and back, with Host.start() run before
 * each test. Each test acts through the UI (menu clicks, dialog buttons, broadcasts), then waits
 * with Host.await or Host.advance for the asynchronous server reply before it asserts. A Host.Peer
 * sends server commands as a second user, and asAnn sends them with the app user's own session
 * straight to the in-process LocatorServer, so the server's state can change behind the activity
 * and the test checks that the app notices. The static helpers at the end build the JSON bodies
 * the server takes and read ids and codes out of its replies.
 */
package com.renvovan.fmlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.renvovan.Host;
import com.renvovan.model.CircleListResponse;
import com.renvovan.server.LocatorServer;
import com.renvovan.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Start, sign-in and sign-out, the circle list, and what the session rests on. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Before
    public void start() {
        Host.start();
    }

    @Test
    public void startWithoutSessionOpensLogin() {
        ((SplashActivity) Host.launch()).onLocationUnavailable();
        Host.advance(500);
        assertNotNull(Host.follow(LoginActivity.class));
    }

    @Test
    public void startWithLocationOffAsksForTheSettingsFirst() {
        // With the location provider off, the splash should ask for the location settings before
        // it routes anywhere.
        shadowOf((android.location.LocationManager) Host.app().getSystemService("location")).setLocationEnabled(false);
        Activity splash = Host.launch();
        Host.await("the settings resolution", () -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        assertEquals(2154, shadowOf(splash).getNextStartedActivityForResult().requestCode);
        // The next started intent has no component, so it is an implicit one: no app screen such
        // as LoginActivity has opened while the settings request is pending.
        assertNull(shadowOf(Host.app()).peekNextStartedActivity().getComponent());
    }

    @Test
    public void startWithoutPermissionAsksForIt() {
        // With fine location denied, the splash should request the permission instead of moving
        // on.
        shadowOf(Host.app()).denyPermissions("android.permission.ACCESS_FINE_LOCATION");
        Activity splash = Host.launch();
        Host.advance(500);
        assertEquals(99, shadowOf(splash).getLastRequestedPermission().requestCode);
        // The permission request shows up as a started activity with the REQUEST_PERMISSIONS
        // action. getNextStartedActivity consumes it, so the null peek that follows proves nothing
        // else was started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(Host.app()).getNextStartedActivity().getAction());
        assertNull(shadowOf(Host.app()).peekNextStartedActivity());
    }

    @Test
    public void startWithSessionOpensTheDashboard() {
        // Signing in before launch leaves a stored session, so the splash should skip the login
        // screen.
        Host.signIn("Ann Lee");
        Host.launch();
        Host.advance(500);
        assertNotNull(Host.follow(DashboardActivity.class));
    }

    @Test
    public void signInStoresTheSessionAndRegistersTheDevice() {
        Host.signIn("Ann Lee");
        SessionManager session = SessionManager.getInstance();
        // Only the id's presence is checked, not its value.
        assertTrue(session.getSessionId().length() > 0);
        assertEquals("Ann Lee", session.prefs.getString("user_name", null));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), session.getDeviceId());
        // is_device_id_added turns true when add_device's reply is handled, so it is polled rather
        // than asserted at once.
        Host.await("add_device's reply", () -> session.prefs.getBoolean("is_device_id_added", false));
    }

    @Test
    public void cancelledSignInStaysOnLogin() {
        Host.launch();
        Host.advance(500);
        Activity login = Host.follow(LoginActivity.class);
        login.findViewById(R.id.sign_in_button).performClick();
        // The null answer is the cancelled sign-in. The login should toast the failure and stay
        // open rather than finish.
        Host.answerSignIn(login, null);
        assertEquals("Sign in failed!", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void noCirclesOffersCreateThenCreatesTheCircle() {
        DashboardActivity dashboard = Host.signIn("Ann Lee");
        // A signed-in user with no circles is offered create-or-join in a dialog. The first
        // positive press picks create and the second submits the typed name.
        Host.await("the create-or-join prompt", () -> Host.dialog() != null);
        assertTrue(Host.texts(Host.dialog().getWindow().getDecorView()).contains("You don't own or member of any group !!!"));
        Host.press(DialogInterface.BUTTON_POSITIVE);
        ((EditText) Host.dialog().findViewById(R.id.circle_name)).setText("family");
        Host.press(DialogInterface.BUTTON_POSITIVE);
        Host.await("the new circle", () -> dashboard.circleManager.adapter.getCount() == 1);
        assertEquals("family", selected(dashboard).name);
        // The item keeps the name as typed ("family"), while the spinner shows it capitalised
        // ("Family").
        assertTrue(Host.texts(dashboard.circleManager.spinner).contains("Family"));
    }

    @Test
    public void emptyCircleNameSendsNothing() {
        DashboardActivity dashboard = Host.signIn("Ann Lee");
        shadowOf(dashboard).clickMenuItem(R.id.menu_create);
        // OK is pressed with the name field left empty. Asking the server directly afterwards must
        // still list zero circles, and no toast may appear, so no create_circle was sent.
        Host.press(DialogInterface.BUTTON_POSITIVE);
        Host.advance(100);
        assertEquals(0, asAnn("get_circles", new JsonObject()).getAsJsonArray("circles").size());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void joinsACircleWithAnotherUsersInviteCode() {
        Host.Peer bob = new Host.Peer("Bob");
        // Bob owns the circle and hands out its invite code, which Ann then enters from her
        // dashboard.
        String code = inviteCode(bob, createCircle(bob, "bob's"));
        DashboardActivity dashboard = Host.signIn("Ann Lee");
        join(dashboard, code);
        Host.await("the joined circle", () -> dashboard.circleManager.adapter.getCount() == 1);
        assertEquals("bob's", selected(dashboard).name);
        // Bob is expected to receive a reload_members push once Ann has joined his circle.
        bob.pushed("reload_members");
    }

    @Test
    public void unknownInviteCodeFailsToJoin() {
        DashboardActivity dashboard = Host.signIn("Ann Lee");
        // NOCODE matches no invite code, so the server refuses and the adapter stays empty.
        join(dashboard, "NOCODE");
        Host.await("the refusal", () -> "Failed to join on the circle!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, dashboard.circleManager.adapter.getCount());
    }

    @Test
    public void logoutClearsTheSessionButKeepsTheDevice() {
        DashboardActivity dashboard = Host.signIn("Ann Lee");
        String device = SessionManager.getInstance().getDeviceId();
        shadowOf(dashboard).clickMenuItem(R.id.menu_logout);
        Host.follow(LoginActivity.class);
        // Logout leaves the session id as "" rather than removing it, while the device id from
        // sign-in stays unchanged.
        assertEquals("", SessionManager.getInstance().getSessionId());
        assertEquals(device, SessionManager.getInstance().getDeviceId());
    }

    @Test
    public void invalidSessionReturnsToLogin() {
        DashboardActivity dashboard = Host.signIn("Ann Lee");
        // Signing Ann out from another session makes the session the dashboard holds invalid. Its
        // next request, create_circle, must be refused, which sends the app back to login with the
        // session cleared.
        asAnn("signout", new JsonObject());
        shadowOf(dashboard).clickMenuItem(R.id.menu_create);
        ((EditText) Host.dialog().findViewById(R.id.circle_name)).setText("family");
        Host.press(DialogInterface.BUTTON_POSITIVE);
        Host.follow(LoginActivity.class);
        assertEquals("", SessionManager.getInstance().getSessionId());
    }

    @Test
    public void offlineShowsASnackbarAndReconnectingReloadsTheCircles() {
        DashboardActivity dashboard = Host.signIn("Ann Lee");
        ConnectivityManager connectivity = (ConnectivityManager) dashboard.getSystemService("connectivity");
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION makes the dashboard see
        // itself offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        dashboard.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.advance(100);
        assertTrue(Host.texts(dashboard.getWindow().getDecorView()).contains("No internet connection!"));

        // The circle is created behind the app while it is offline, so a count of 1 after
        // reconnecting has to come from a reload.
        asAnn("create_circle", circle("name", "elsewhere"));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        dashboard.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.await("the circles to reload", () -> dashboard.circleManager.adapter.getCount() == 1);
        // The extra second gives the snackbar time to be dismissed before the check.
        Host.advance(1000);
        assertFalse(Host.texts(dashboard.getWindow().getDecorView()).contains("No internet connection!"));
    }

    @Test
    public void reloadKeepsTheSavedCircleSelected() {
        DashboardActivity dashboard = Host.signIn("Ann Lee");
        String[] names = {"first", "second", "third"};
        // Each round creates one circle as Ann and broadcasts a connectivity change, which makes
        // the dashboard reload: counts 1, 2, 3. After round two, index 1 ("second") is selected,
        // and the third reload must keep that choice rather than fall back to "first".
        for (int i = 0; i < names.length; i++) {
            asAnn("create_circle", circle("name", names[i]));
            dashboard.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // count copies i + 1 into an effectively final local, which the lambda needs.
            int count = i + 1;
            Host.await("the circles", () -> dashboard.circleManager.adapter.getCount() == count);
            if (count == 2) dashboard.circleManager.spinner.setSelection(1);
            Host.advance(100);
        }
        assertEquals("second", selected(dashboard).name);
    }

    @Test
    public void reloadCirclesPushReloadsTheSpinner() {
        Host.Peer bob = new Host.Peer("Bob");
        long circle = createCircle(bob, "bob's");
        String code = inviteCode(bob, circle);
        DashboardActivity dashboard = Host.signIn("Ann Lee");
        join(dashboard, code);
        Host.await("the joined circle", () -> dashboard.circleManager.adapter.getCount() == 1);
        // delete_circle takes circle_id at the top level rather than inside a circle object, so
        // circle() is not used here.
        JsonObject delete = new JsonObject();
        delete.addProperty("circle_id", circle);
        bob.request("delete_circle", new JsonObject(), delete);
        // Ann takes no action. Only the push that follows Bob's delete can empty her spinner.
        Host.await("the circles to reload", () -> dashboard.circleManager.adapter.getCount() == 0);
    }

    /**
     * Assumes the spinner holds CircleListItem objects; it gives null when nothing is selected.
     */
    static CircleListResponse.CircleListItem selected(DashboardActivity dashboard) {
        return (CircleListResponse.CircleListItem) dashboard.circleManager.spinner.getSelectedItem();
    }

    /**
     * Opens the join dialog from the menu, types the code and presses OK. It does not wait for the
     * server's reply.
     */
    static void join(DashboardActivity dashboard, String code) {
        shadowOf(dashboard).clickMenuItem(R.id.menu_join);
        ((EditText) Host.dialog().findViewById(R.id.invite_code_et)).setText(code);
        Host.press(DialogInterface.BUTTON_POSITIVE);
    }

    /** A request body holding one circle field, as create_circle and create_invite_code take it. */
    static JsonObject circle(String field, Object value) {
        JsonObject circle = new JsonObject();
        // toJsonTree lets one helper take both a string name and a numeric id; for example,
        // circle("id", 7L) gives {"circle":{"id":7}}.
        circle.add(field, new com.google.gson.Gson().toJsonTree(value));
        JsonObject request = new JsonObject();
        request.add("circle", circle);
        return request;
    }

    static long createCircle(Host.Peer peer, String name) {
        // Reads circle.id from the create_circle reply. A reply without a circle object, such as a
        // refusal, throws a NullPointerException here.
        return peer.request("create_circle", new JsonObject(), circle("name", name)).getAsJsonObject("circle").get("id").getAsLong();
    }

    static String inviteCode(Host.Peer peer, long circle) {
        // Reads invite_code.code from the reply, failing the same way as createCircle when the
        // reply lacks it.
        return peer.request("create_invite_code", new JsonObject(), circle("id", circle)).getAsJsonObject("invite_code").get("code").getAsString();
    }

    /** A request with the app user's session, as from another of their devices; answers the reply's body. */
    static JsonObject asAnn(String cmd, JsonObject request) {
        // A user object already in the request is reused, so its other fields survive. user_id and
        // session_id are then set from the app's current session, which changes the caller's
        // request in place.
        JsonObject user = request.has("user") ? request.getAsJsonObject("user") : new JsonObject();
        user.addProperty("user_id", SessionManager.getInstance().getUserId());
        user.addProperty("session_id", SessionManager.getInstance().getSessionId());
        request.add("user", user);
        JsonObject message = new JsonObject();
        message.addProperty("cmd", cmd);
        message.add("request", request);
        java.util.List<java.util.Map<String, String>> replies = new java.util.ArrayList<>();
        // The reply must arrive through the callback before receive returns, because the first
        // reply is read right after. If there is none, get(0) throws.
        LocatorServer.getInstance().receive("other-device", replies::add, message.toString());
        // Only the first reply's response field is parsed; any later replies are ignored.
        return new com.google.gson.JsonParser().parse(replies.get(0).get("response")).getAsJsonObject();
    }
}
