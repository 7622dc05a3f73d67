/*
 * Runs the app under Robolectric as a device would. start resets the process singletons by
 * reflection, closes the old database, and sets up Firebase's provider, the permission, sticky
 * broadcasts and a GPS fix. Screen changes go through follow, which takes the last started
 * activity, stops the current one and builds the next, keeping a single ActivityController in
 * current. await and advance drive the main looper, while texts, dialog and press read and click
 * the UI. Peer signs a second user up and sends requests straight to LocatorServer, collecting its
 * replies and pushes.
 */
package com.renvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;

import com.bumptech.glide.Glide;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvovan.server.LocatorServer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the app under test, as a device and its system would: location on with
 * a fix, the location permission, battery and network broadcasts, the app's content provider,
 * starting the activities and services the app asks for, and the sign-in answer. Between tests it
 * forgets the process's singletons, as a new process would.
 */
public final class Host {
    /**
     * The default fix position that start reports, in degrees.
     */
    public static final double LAT = 52.5200, LON = 13.4050;
    /**
     * Controller of the activity on screen; follow and closeFinished move its lifecycle, and start
     * clears it.
     */
    private static ActivityController<? extends Activity> current;

    public static Application start() {
        // Each static instance field is set to null, so the next getInstance builds a fresh
        // object, as it would in a new process.
        forget("com.renvovan.utils.SessionManager", "instance");
        forget("com.renvovan.controller.NotificationHelper", "instance");
        // The old helper is closed before it is forgotten, so its open database connection isn't
        // carried into the next test.
        android.database.sqlite.SQLiteOpenHelper db = (android.database.sqlite.SQLiteOpenHelper) get(null, "com.renvovan.database.FamilyLocatorDB", "instance");
        if (db != null) db.close();
        forget("com.renvovan.database.FamilyLocatorDB", "instance");
        forget("com.renvovan.server.LocatorServer", "instance");
        // Clearing EventBus's default instance drops every subscriber an earlier test left
        // registered.
        forget("org.greenrobot.eventbus.EventBus", "defaultInstance");
        set(com.google.firebase.messaging.FirebaseMessaging.getInstance(), "service", null);
        ((Map<?, ?>) get(null, "com.firebase.jobdispatcher.FirebaseJobDispatcher", "scheduled")).clear();
        // Glide keeps its own singleton; tearDown releases it, so the next Glide.with builds it
        // again.
        Glide.tearDown();
        current = null;

        Application app = RuntimeEnvironment.getApplication();
        // Sets up FirebaseInitProvider under the app's authority, as installing the app would.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.renvovan.fmlocator.firebaseinitprovider");
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        // The battery is at 80 of 100, or 80%; it is sent sticky so it is there to read whenever
        // the app asks.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Sent last, so the location manager already holds a fix by the time any activity starts.
        fix(LAT, LON, 10f);
        return app;
    }

    /** A GPS fix, as the device's receiver would report it. */
    public static void fix(double lat, double lon, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        // Stamped with the current time, so the fix reads as current rather than old.
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation reports the location to registered listeners and records it as the
        // provider's last known location.
        shadowOf(manager).simulateLocation(location);
    }

    /** Hands the sticky connectivity broadcast to the receivers the activity registered, as the
     * system does when a receiver for a sticky broadcast is registered. */
    private static void deliverConnectivity(Activity activity) {
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
            // Only receivers registered through this activity's own base context and filtering for
            // the action are called, with the activity as their context.
            if (wrapper.getContext() == activity.getBaseContext() && wrapper.getIntentFilter().hasAction(intent.getAction())) {
                wrapper.getBroadcastReceiver().onReceive(activity, intent);
            }
        }
    }

    /** Starts the app from its launcher activity. */
    public static Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup runs create, start, post-create, resume and visible, so the launcher is on screen
        // when this returns.
        current = Robolectric.buildActivity(activityClass(intent), intent).setup();
        return current.get();
    }

    /** Answers the sign-in the app asked for last with a Google account of that name. */
    public static void answerSignIn(Activity activity, String name) {
        // The sign-in launch also sits on the application's started-activity queue; taking it off
        // keeps follow from finding it.
        shadowOf(app()).getNextStartedActivity();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        // A null name answers cancelled with no data. Otherwise the id is account-<name>, the same
        // token a Peer of that name signs up with.
        Intent result = name == null ? null : new Intent().putExtra("id", "account-" + name).putExtra("displayName", name);
        shadowOf(activity).receiveResult(signIn, name == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
    }

    /** Starts the app and signs in as name, up to the dashboard with its circles loaded. */
    public static com.renvovan.fmlocator.DashboardActivity signIn(String name) {
        launch();
        // Half a second lets the launcher's posted work run before LoginActivity is expected.
        advance(500);
        Activity login = follow(com.renvovan.fmlocator.LoginActivity.class);
        login.findViewById(com.renvovan.fmlocator.R.id.sign_in_button).performClick();
        answerSignIn(login, name);
        com.renvovan.fmlocator.DashboardActivity dashboard = follow(com.renvovan.fmlocator.DashboardActivity.class);
        android.view.View progress = dashboard.findViewById(com.renvovan.fmlocator.R.id.circle_progress);
        // The circles count as loaded once circle_progress is GONE.
        await("the circles", () -> progress.getVisibility() == android.view.View.GONE);
        return dashboard;
    }

    /** Starts the activity the app asked for last, which must be of the given type; the one it
     * leaves is stopped, and destroyed when it finished. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> type) {
        // Waits up to await's 10 seconds for the app to ask for an activity.
        await("an activity to start", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(type, activityClass(intent));
        // The leaving activity may already be destroyed, for instance after closeFinished; in that
        // case it is left alone.
        if (current != null && !current.get().isDestroyed()) {
            current.pause().stop();
            if (current.get().isFinishing()) current.destroy();
        }
        current = Robolectric.buildActivity(type, intent).setup();
        // Connectivity is delivered after setup, so the receivers the activity registered while
        // starting see the sticky broadcast.
        deliverConnectivity(current.get());
        return (T) current.get();
    }

    /** Stops and destroys the activity on screen once it has finished, as the system does. */
    public static void closeFinished() {
        // Fails unless the activity on screen has called finish.
        assertEquals(true, current.get().isFinishing());
        current.pause().stop().destroy();
    }

    /** Starts the service the app asked for last, of the given type, as the system would. */
    public static <T extends Service> org.robolectric.android.controller.ServiceController<T> startService(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedService();
        assertNotNull("no service started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1, after create has run.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** The tags of the jobs the dispatcher holds. */
    public static java.util.Set<?> scheduledJobs() {
        // A live view of the keys of the dispatcher's scheduled map, which start clears.
        return ((Map<?, ?>) get(null, "com.firebase.jobdispatcher.FirebaseJobDispatcher", "scheduled")).keySet();
    }

    /** Runs the main looper, and lets background work run, until the condition holds. */
    public static void await(String what, BooleanSupplier condition) {
        // Gives up after 10 seconds. Each round idles the main looper, checks the condition, then
        // sleeps 5 ms so other threads can post their results.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the clock on, running what falls due. */
    public static void advance(long millis) {
        // Runs the main-looper tasks that fall due within millis, moving the looper's clock on by
        // that much.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The texts of the visible text views under root, in layout order. */
    public static java.util.List<String> texts(android.view.View root) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        // A hidden view hides its whole subtree, so nothing under it is collected; empty texts are
        // skipped as well.
        if (root == null || !root.isShown()) return texts;
        if (root instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) root).getText();
            if (text.length() > 0) texts.add(text.toString());
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            // Children are visited in index order, depth first, so a view's own text comes before
            // its children's.
            for (int i = 0; i < group.getChildCount(); i++) texts.addAll(texts(group.getChildAt(i)));
        }
        return texts;
    }

    /** The dialog on screen, or null. */
    public static android.app.Dialog dialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The latest dialog may have been dismissed; only one that is showing counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Presses a button of the dialog on screen and lets the click run. */
    public static void press(int which) {
        ((android.support.v7.app.AlertDialog) dialog()).getButton(which).performClick();
        // Idling runs whatever the click posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Resolves the component class named by the intent, so the check in follow compares
            // real types.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void forget(String className, String field) {
        set(null, className, field, null);
    }

    private static Field field(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        // getDeclaredField finds only fields declared on that exact class, so set(target, name,
        // value) needs the field on the runtime class itself. setAccessible opens private fields.
        field.setAccessible(true);
        return field;
    }

    private static Object get(Object target, String className, String name) {
        try {
            // A missing class or field fails the test with an AssertionError.
            return field(Class.forName(className), name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Object target, String className, String name, Object value) {
        try {
            field(Class.forName(className), name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Object target, String name, Object value) {
        set(target, target.getClass().getName(), name, value);
    }

    /**
     * A second user on another device, driven by calling the server stand-in directly; its
     * device's messages are kept in order.
     */
    public static final class Peer implements LocatorServer.Device {
        /**
         * Holds the pushes, and any reply that arrives off the requesting thread, in arrival
         * order; pushed drains it.
         */
        public final LinkedBlockingQueue<Map<String, String>> inbox = new LinkedBlockingQueue<>();
        public final String token;
        public String userId;
        public String sessionId;
        /**
         * The thread inside request, and null otherwise; deliver compares against it to tell a
         * reply from a push.
         */
        private Thread requester;
        private Map<String, String> reply;

        public Peer(String name) {
            token = "peer-" + name;
            JsonObject user = new JsonObject();
            user.addProperty("signup_type", "google");
            user.addProperty("user_name", name);
            user.addProperty("token", "account-" + name);
            // Signup goes without ids because sessionId is still null; the user in the reply
            // carries the ids that every later request adds.
            JsonObject reply = request("signup", user, new JsonObject());
            userId = reply.getAsJsonObject("user").get("user_id").getAsString();
            sessionId = reply.getAsJsonObject("user").get("session_id").getAsString();
            JsonObject device = new JsonObject();
            device.addProperty("device_id", token);
            // Registers token as this Peer's device id.
            request("add_device", device, new JsonObject());
        }

        @Override
        public void deliver(Map<String, String> data) {
            // The reply comes on the requesting thread, before any push the request causes.
            if (Thread.currentThread() == requester && reply == null) reply = data;
            else inbox.add(data);
        }

        /** Sends one request as this user and answers the reply's body. */
        public JsonObject request(String cmd, JsonObject user, JsonObject request) {
            // The ids are added only once signup has set them. Both go into the given user object,
            // which is changed in place.
            if (sessionId != null) {
                user.addProperty("user_id", userId);
                user.addProperty("session_id", sessionId);
            }
            request.add("user", user);
            JsonObject message = new JsonObject();
            message.addProperty("cmd", cmd);
            message.add("request", request);
            // requester and reply are set before receive and requester is cleared after it, so a
            // delivery on this thread during receive is taken as the reply.
            requester = Thread.currentThread();
            reply = null;
            LocatorServer.getInstance().receive(token, this, message.toString());
            requester = null;
            // receive must have delivered the reply before returning. The reply echoes cmd and
            // carries its body as a JSON string under response.
            assertNotNull("no reply to " + cmd, reply);
            assertEquals(cmd, reply.get("cmd"));
            return new JsonParser().parse(reply.get("response")).getAsJsonObject();
        }

        /** The next message pushed to this device with the given command. */
        public JsonObject pushed(String cmd) {
            try {
                // Each poll waits up to 10 seconds. Messages with other commands are removed and
                // dropped, so an inbox of [a, b] followed by pushed(b) leaves it empty.
                for (Map<String, String> data; (data = inbox.poll(10, TimeUnit.SECONDS)) != null; ) {
                    if (cmd.equals(data.get("cmd"))) return new JsonParser().parse(data.get("response")).getAsJsonObject();
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Reached when no matching message arrives within 10 seconds of the last one taken.
            throw new AssertionError("no " + cmd + " pushed");
        }
    }
}
