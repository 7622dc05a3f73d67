/*
 * Exercises the location features through the UI, Robolectric's shadows and Host's fake server. It
 * covers the periodic location job scheduled at sign-in, the real-time switch in the dashboard
 * toolbar with its foreground service, the tracking preference, and the profile screen reached
 * from settings. Reports are checked on the server side by reading Ann's location history through
 * SessionTest.asAnn, so history() first finds or creates a circle of hers. Each test begins with
 * Host.start() and then signs in through Host.signIn or MembersTest.ownCircle.
 */
package com.renvovan.fmlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.Switch;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvovan.Host;
import com.renvovan.services.RealtimeLocationService;
import com.renvovan.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Location reporting in the background and in real time, settings and the profile. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    @Before
    public void start() {
        Host.start();
    }

    @Test
    public void locationJobReportsOneFixAndRunsAgain() {
        DashboardActivity dashboard = Host.signIn("Ann Lee");
        // Signing in is enough to schedule the job under this tag.
        assertTrue(Host.scheduledJobs().contains("fmlocator.location.service"));
        // An accuracy of 30 passes the job's filter; coarseFixIsNotReported shows that 100 does
        // not.
        Host.fix(Host.LAT + 0.1, Host.LON, 30f);
        // Ten seconds of clock lets a run pick up the fix; the await then polls the server until
        // it holds exactly one entry.
        Host.advance(10000);
        Host.await("the reported fix", () -> history().size() == 1);
        // Entries are newest first, so index 0 is this fix: its latitude must match to 1e-9 and
        // its battery field must read 80.
        assertEquals(Host.LAT + 0.1, history().get(0).getAsJsonObject().get("lat").getAsDouble(), 1e-9);
        assertEquals(80, history().get(0).getAsJsonObject().get("battery").getAsInt());

        // A second fix and another ten seconds must yield a second entry, which happens only if
        // the job ran again after its first run.
        Host.fix(Host.LAT + 0.2, Host.LON, 30f);
        Host.advance(10000);
        Host.await("the next run's fix", () -> history().size() == 2);
    }

    @Test
    public void coarseFixIsNotReported() {
        Host.signIn("Ann Lee");
        Host.fix(Host.LAT + 0.1, Host.LON, 100f);
        Host.advance(10000);
        // The extra 100 ms lets any report queued by the first advance finish, so an empty history
        // means the fix was dropped, not late.
        Host.advance(100);
        assertEquals(0, history().size());
    }

    @Test
    public void realtimeSwitchRunsTheServiceUntilStopped() throws Exception {
        DashboardActivity dashboard = MembersTest.ownCircle("family");
        Switch realtime = realtimeSwitch(dashboard);
        realtime.performClick();
        // The service is created and started through Host so its shadow can be read; by then the
        // session must report real time and the service must be in the foreground with a "Location
        // Service" notification.
        ServiceController<RealtimeLocationService> service = Host.startService(RealtimeLocationService.class);
        assertTrue(SessionManager.getInstance().isRealTime());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Location Service", shadowOf(notification).getContentTitle().toString());

        // Rebuilding the menu and fetching the switch again checks that a new action view still
        // shows real time as on.
        dashboard.invalidateOptionsMenu();
        Host.advance(10);
        assertTrue(realtimeSwitch(dashboard).isChecked());
        // Drains the start request queued by the click, so the next getNextStartedService returns
        // the one sent by the notification action.
        shadowOf(Host.app()).getNextStartedService();

        // The notification's first action stops the service: sending it queues a service start
        // whose intent is then delivered by hand with start id 2.
        notification.actions[0].actionIntent.send();
        Intent stop = shadowOf(Host.app()).getNextStartedService();
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(SessionManager.getInstance().isRealTime());
    }

    @Test
    public void realtimeRefreshesTheMembersEveryFifteenSeconds() throws Exception {
        DashboardActivity dashboard = MembersTest.ownCircle("family");
        realtimeSwitch(dashboard).performClick();
        long before = latestReport();
        // The refresh period is waited out in real time, 15.5 s, and the looper is then advanced
        // so the refresh can run and report.
        Thread.sleep(15500);
        Host.advance(1000);
        // latestReport is read again on each poll; a timeStamp newer than before proves that a new
        // report reached the server.
        Host.await("a refresh", () -> latestReport() > before);

        // A second click turns real time off and must stop the service rather than leave it
        // running.
        realtimeSwitch(dashboard).performClick();
        assertFalse(SessionManager.getInstance().isRealTime());
        assertEquals(RealtimeLocationService.class.getName(),
                shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void trackingSwitchCancelsAndSchedulesTheJob() {
        PreferenceFragment fragment = settings();
        SwitchPreference tracking = (SwitchPreference) fragment.findPreference("key.tracking");
        // Tracking starts checked after sign-in, matching the job already scheduled; toggling the
        // preference must cancel and reschedule the same tag with no clock advance.
        assertTrue(tracking.isChecked());
        tracking.setChecked(false);
        assertFalse(Host.scheduledJobs().contains("fmlocator.location.service"));
        tracking.setChecked(true);
        assertTrue(Host.scheduledJobs().contains("fmlocator.location.service"));
    }

    @Test
    public void profileShowsTheServersAndSavesAnEditedName() {
        android.preference.Preference entry = settings().findPreference("key.profile");
        // The preference's click listener is called directly, as a tap would, and must start
        // ProfileActivity.
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
        ProfileActivity profile = Host.follow(ProfileActivity.class);
        EditText name = (EditText) profile.findViewById(R.id.name_et);
        // The name field fills only once the profile arrives; nothing else on the screen is
        // checked before that.
        Host.await("the profile", () -> "Ann Lee".equals(name.getText().toString()));
        assertTrue(Host.texts(profile.findViewById(R.id.tool_bar)).size() > 0);

        // An empty name is refused with a toast and the screen stays open.
        name.setText("");
        profile.findViewById(R.id.save_btn).performClick();
        assertEquals("Name can't be empty!", ShadowToast.getTextOfLatestToast());
        assertFalse(profile.isFinishing());

        name.setText("Ann Smith");
        profile.findViewById(R.id.save_btn).performClick();
        // A valid name closes the screen, and both the session's user_name and the server's
        // profile must then hold it.
        Host.await("the profile to close", profile::isFinishing);
        assertEquals("Ann Smith", SessionManager.getInstance().prefs.getString("user_name", null));
        assertEquals("Ann Smith", SessionTest.asAnn("get_profile", new JsonObject()).getAsJsonObject("profile").get("name").getAsString());
    }

    private static PreferenceFragment settings() {
        // Each call signs in afresh and opens settings from the dashboard menu; the preferences
        // live in a framework PreferenceFragment inside fragment_container.
        DashboardActivity dashboard = Host.signIn("Ann Lee");
        shadowOf(dashboard).clickMenuItem(R.id.menu_settings);
        SettingsActivity settings = Host.follow(SettingsActivity.class);
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static Switch realtimeSwitch(DashboardActivity dashboard) {
        Toolbar toolbar = (Toolbar) dashboard.findViewById(R.id.tool_bar);
        // The switch sits inside the action view of the realtime menu item, so it is reached
        // through the toolbar's menu, not the activity's view tree.
        return (Switch) toolbar.getMenu().findItem(R.id.realtime).getActionView().findViewById(R.id.switch_box);
    }

    /** Ann's own location history as the server keeps it, newest first (a circle of her own is made for it). */
    private static JsonArray history() {
        // get_location_history is asked per circle, so a circle is made when Ann has none, and the
        // first one listed is used when she has any.
        JsonObject circles = SessionTest.asAnn("get_circles", new JsonObject());
        long circle;
        if (circles.getAsJsonArray("circles").size() == 0) {
            circle = SessionTest.asAnn("create_circle", SessionTest.circle("name", "mine")).getAsJsonObject("circle").get("id").getAsLong();
        } else {
            circle = circles.getAsJsonArray("circles").get(0).getAsJsonObject().get("id").getAsLong();
        }
        JsonObject query = new JsonObject();
        query.add("circle_user", new JsonObject());
        query.getAsJsonObject("circle_user").addProperty("circle_id", circle);
        query.getAsJsonObject("circle_user").addProperty("user_id", SessionManager.getInstance().getUserId());
        // At most 20 entries are asked for, more than any test here reports.
        query.getAsJsonObject("circle_user").addProperty("count", 20);
        return SessionTest.asAnn("get_location_history", query).getAsJsonObject("history").getAsJsonArray("locations");
    }

    private static long latestReport() {
        JsonArray history = history();
        // An empty history counts as 0, so the first report is always newer than it.
        return history.size() == 0 ? 0 : history.get(0).getAsJsonObject().get("timeStamp").getAsLong();
    }
}
