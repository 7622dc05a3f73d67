/*
 * Tests the dashboard's bottom sheets for a circle as Ann. CircleMembersFragment shows members,
 * addresses and leave or remove actions, and HistoryFragment pages a member's location history;
 * the map markers, invite dialog and share and navigate items are covered too. Other members are
 * Host.Peer instances acting through server requests, and their pushes are read back from their
 * inboxes. start() seeds the local location table with a place at Host's point, so member
 * addresses resolve to "Unter den Linden 1". The static helpers are shared with ChatTest and
 * BackgroundTest: ownCircle and bobJoins build the usual circle, and sheet, history, map and row
 * wait for views that appear asynchronously.
 */
package com.renvovan.fmlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.renvovan.Host;
import com.renvovan.bottomsheet.CircleMembersFragment;
import com.renvovan.bottomsheet.HistoryFragment;
import com.renvovan.database.FamilyLocatorDB;
import com.renvovan.database.LocationEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** The members sheet of a circle: members, addresses, map, invite, leave/delete/remove, history. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {
    private Host.Peer bob;

    @Before
    public void start() {
        Host.start();
        bob = new Host.Peer("Bob");
        LocationEntity place = new LocationEntity();
        // The table is keyed in the scaled units the nearby lookup uses, LAT times 69 and LON
        // times 61.25.
        place.lat = Host.LAT * 69;
        place.lon = Host.LON * 61.25;
        place.address = "Unter den Linden 1";
        FamilyLocatorDB.getInstance().locationDao().insert(place);
    }

    @Test
    public void selectedCircleShowsItsMembersFromAFix() {
        DashboardActivity dashboard = ownCircle("family");
        CircleMembersFragment sheet = sheet(dashboard);
        assertEquals(1, sheet.membersAdapter.getItemCount());
        // The circle was created as family but its title reads Family, and the subtitle counts Ann
        // as its one member.
        assertEquals("Family", dashboard.titleText.getText().toString());
        assertEquals("1 Member", dashboard.subtitleText.getText().toString());
        View row = row(sheet, 0);
        assertEquals("Ann Lee", text(row, R.id.name));
        // The assertion message shows the actual text if the prefix is missing.
        assertTrue(text(row, R.id.last_update_tv), text(row, R.id.last_update_tv).startsWith("Last update "));
        // The address arrives after the row, so the row is fetched again on each poll rather than
        // kept.
        Host.await("the address", () -> "Unter den Linden 1".equals(text(row(sheet, 0), R.id.location)));
    }

    @Test
    public void mapShowsOneMarkerPerMemberWithALocation() {
        // Bob's circle becomes circle 1, which joined() asks him to invite to; Bob has no
        // location, so only Ann gets a marker.
        SessionTest.createCircle(bob, "bob's");
        DashboardActivity dashboard = joined();
        GoogleMap map = map(dashboard);
        Host.await("Ann's marker", () -> map.markers.size() == 1);
        assertEquals("Ann Lee", map.markers.get(0).getTitle());
        assertEquals(Host.LAT, map.cameraTarget.latitude, 1e-6);
        map.markers.get(0).showInfoWindow();
        // Opening the info window inflates the app's own layout, whose marker_title carries the
        // member's name.
        assertEquals("Ann Lee", ((TextView) map.markers.get(0).infoWindow.findViewById(R.id.marker_title)).getText().toString());
    }

    @Test
    public void inviteShowsTheCodeAndSharesIt() {
        DashboardActivity dashboard = ownCircle("family");
        shadowOf(dashboard).clickMenuItem(R.id.menu_invite);
        TextView code = (TextView) Host.dialog().findViewById(R.id.invite_code_tv);
        // The code is filled in after the dialog opens; six characters means it has arrived.
        Host.await("the invite code", () -> code.getText().length() == 6);
        Host.dialog().findViewById(R.id.send_tv).performClick();
        // Send starts a chooser whose wrapped EXTRA_INTENT carries the code as its text.
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(code.getText().toString(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void leavingDropsTheCircleAndTellsTheOthers() {
        SessionTest.createCircle(bob, "bob's");
        DashboardActivity dashboard = joined();
        // Pushes from the join are dropped first, so the reload_members push checked below must
        // come from leaving.
        bob.inbox.clear();
        shadowOf(dashboard).clickMenuItem(R.id.leave_circle);
        // The confirm dialog's positive button carries out the leave, after which Ann's spinner is
        // empty.
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, dashboard.circleManager.adapter.getCount());
        bob.pushed("reload_members");
    }

    @Test
    public void deletingDropsTheCircleAndTellsTheFormerMembers() {
        DashboardActivity dashboard = ownCircle("family");
        bobJoins(dashboard, bob);
        shadowOf(dashboard).clickMenuItem(R.id.delete_circle);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, dashboard.circleManager.adapter.getCount());
        // Deleting tells a former member to reload circles, not only members.
        bob.pushed("reload_circles");
    }

    @Test
    public void ownerRemovesAMember() {
        DashboardActivity dashboard = ownCircle("family");
        CircleMembersFragment sheet = bobJoins(dashboard, bob);
        // Row 0 is Ann, the owner, whose remove button stays hidden; Bob's row shows it.
        assertEquals(View.INVISIBLE, row(sheet, 0).findViewById(R.id.leave_circle).getVisibility());
        View leave = row(sheet, 1).findViewById(R.id.leave_circle);
        assertEquals(View.VISIBLE, leave.getVisibility());
        Host.Peer carol = new Host.Peer("Carol");
        bobJoins(dashboard, carol);
        assertEquals("Carol", text(row(sheet, 2), R.id.name));
        Host.await("the addresses", () -> !text(row(sheet, 1), R.id.location).isEmpty() && !text(row(sheet, 2), R.id.location).isEmpty());
        row(sheet, 1).findViewById(R.id.leave_circle).performClick();
        Host.press(DialogInterface.BUTTON_POSITIVE);
        // Removing Bob leaves Ann and Carol, and Bob is told to reload his circles.
        assertEquals(2, sheet.membersAdapter.getItemCount());
        bob.pushed("reload_circles");

        // Carol's row moved up without being bound again.
        row(sheet, 1).performClick();
        // Carol has reported no location, so tapping her row gives the No History toast instead of
        // opening history.
        assertEquals("No History!", ShadowToast.getTextOfLatestToast());
        row(sheet, 1).findViewById(R.id.leave_circle).performClick();
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, sheet.membersAdapter.getItemCount());
        carol.pushed("reload_circles");
    }

    @Test
    public void stoppedSheetAsksForNoFix() {
        LocationManager manager = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        // With no last known fix, the sheet must ask the location manager for updates.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        DashboardActivity dashboard = ownCircle("family");
        Host.await("the members sheet", () -> container(dashboard) instanceof CircleMembersFragment);
        Host.advance(1500);
        // After 1.5 s a listener is registered; opening the chat stops the dashboard, and 3 s
        // later every listener must be gone.
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        shadowOf(dashboard).clickMenuItem(R.id.chat);
        Host.follow(MessageActivity.class);
        Host.advance(3000);
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void historyPagesTheMembersLocationsAndShowsTheFirstOnTheMap() {
        DashboardActivity dashboard = ownCircle("family");
        CircleMembersFragment sheet = sheet(dashboard);
        // 25 reports, each 0.01 degrees further north with a later timestamp, so the newest is at
        // LAT plus 0.25.
        for (int i = 1; i <= 25; i++) report(i * 0.01);
        row(sheet, 0).performClick();
        HistoryFragment history = history(dashboard);
        assertEquals("Ann Lee", dashboard.titleText.getText().toString());
        // In history mode the header shows the member's name, and the battery of the reports, 80,
        // as a percentage with its icon.
        assertEquals("80%", dashboard.subtitleText.getText().toString());
        assertEquals(View.VISIBLE, dashboard.subtitleIcon.getVisibility());
        // History loads in pages of 20.
        Host.await("the first page", () -> count(history) == 20);
        GoogleMap map = map(dashboard);
        Host.advance(500);
        // Only the first entry, the newest, is drawn, at LAT plus 0.25.
        Host.await("the first entry alone on the map", () -> map.markers.size() == 1
                && Math.abs(map.markers.get(0).getPosition().latitude - (Host.LAT + 0.25)) < 1e-6);
        // Row 1 is 0.24 degrees north, far from the seeded place, and gets the unknown text.
        Host.await("the row's address", () -> "Unknown location!".equals(text(row(history, 1), R.id.address_tv)));
        assertTrue(text(row(history, 1), R.id.time_tv).contains(" - "));

        RecyclerView list = (RecyclerView) history.getView().findViewById(R.id.recycler_view_user);
        // Reaching the last loaded row asks for the next page; 26 is the 25 reports plus the one
        // entry ownCircle already leaves, as navigateAndShareTheSelectedEntry sees with no
        // reports.
        list.smoothScrollToPosition(19);
        Host.advance(3000);
        Host.await("the next page", () -> count(history) == 26);
    }

    @Test
    public void navigateAndShareTheSelectedEntry() {
        DashboardActivity dashboard = ownCircle("family");
        row(sheet(dashboard), 0).performClick();
        HistoryFragment history = history(dashboard);
        Host.await("the history", () -> count(history) == 1);
        shadowOf(dashboard).clickMenuItem(R.id.menu_share);
        // Share with nothing selected shows "No item is selected" in the window; after a further
        // 500 ms, navigate and share both use the lone entry at Host's point.
        Host.advance(10);
        assertTrue(Host.texts(dashboard.getWindow().getDecorView()).contains("No item is selected"));
        Host.advance(500);
        shadowOf(dashboard).clickMenuItem(R.id.menu_navigate);
        Intent navigate = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // Navigate uses a maps daddr link and share a maps q link, both with the entry's lat,lon.
        assertEquals("http://maps.google.com/maps?daddr=" + Host.LAT + "," + Host.LON, navigate.getDataString());
        shadowOf(dashboard).clickMenuItem(R.id.menu_share);
        assertEquals("https://www.google.com/maps/?q=" + Host.LAT + "," + Host.LON,
                shadowOf(Host.app()).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void memberWithoutLocationHasNoHistoryOrMarker() {
        DashboardActivity dashboard = ownCircle("family");
        CircleMembersFragment sheet = bobJoins(dashboard, bob);
        GoogleMap map = map(dashboard);
        // Only Ann has a marker; Bob's row has no history, so the toast shows and no activity
        // starts.
        Host.await("the markers", () -> map.markers.size() == 1);
        row(sheet, 1).performClick();
        assertEquals("No History!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Host.app()).peekNextStartedActivity());
    }

    @Test
    public void backCollapsesTheSheetThenLeavesHistory() {
        DashboardActivity dashboard = ownCircle("family");
        CircleMembersFragment sheet = sheet(dashboard);
        row(sheet, 0).performClick();
        history(dashboard);
        // Back from history returns to the members sheet and restores the circle spinner in place
        // of the title.
        dashboard.onBackPressed();
        Host.advance(100);
        assertTrue(container(dashboard) instanceof CircleMembersFragment);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.circle_spinner_container).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.title_layout).getVisibility());

        // The members sheet's behavior sits on its recycler_view; once it is expanded, back
        // collapses it instead of finishing the dashboard.
        android.support.design.widget.BottomSheetBehavior<View> behavior =
                android.support.design.widget.BottomSheetBehavior.from(sheet.getView().findViewById(R.id.recycler_view));
        behavior.setState(android.support.design.widget.BottomSheetBehavior.STATE_EXPANDED);
        Host.advance(1000);
        dashboard.onBackPressed();
        Host.advance(1000);
        assertEquals(android.support.design.widget.BottomSheetBehavior.STATE_COLLAPSED, behavior.getState());
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void reloadMembersPushFetchesTheMembersAgain() {
        DashboardActivity dashboard = ownCircle("family");
        bobJoins(dashboard, bob);
        // The reload_members push that bobJoins triggers must also refresh the spinner item's
        // member_count, not only the sheet.
        Host.await("the spinner to reload", () -> SessionTest.selected(dashboard).member_count == 2);
    }

    // --- helpers ---

    static DashboardActivity ownCircle(String name) {
        // Signs Ann in and creates a circle through the create dialog; as her first circle it is
        // id 1, which bobJoins and ChatTest rely on.
        DashboardActivity dashboard = Host.signIn("Ann Lee");
        shadowOf(dashboard).clickMenuItem(R.id.menu_create);
        ((EditText) Host.dialog().findViewById(R.id.circle_name)).setText(name);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        Host.await("the circle", () -> dashboard.circleManager.adapter.getCount() == 1);
        return dashboard;
    }

    private DashboardActivity joined() {
        DashboardActivity dashboard = Host.signIn("Ann Lee");
        // Bob's circle must already exist as id 1 before Ann joins with its invite code.
        SessionTest.join(dashboard, SessionTest.inviteCode(bob, 1));
        Host.await("the joined circle", () -> dashboard.circleManager.adapter.getCount() == 1);
        return dashboard;
    }

    /** Bob joins Ann's circle; Ann's sheet fetches its members again on the push. */
    static CircleMembersFragment bobJoins(DashboardActivity dashboard, Host.Peer bob) {
        CircleMembersFragment sheet = sheet(dashboard);
        // The count is taken before the join, so the wait also works for a second joiner such as
        // Carol.
        int members = sheet.membersAdapter.getItemCount();
        JsonObject join = new JsonObject();
        // Ann asks for the invite code of circle 1, so her circle must have that id.
        String code = SessionTest.asAnn("create_invite_code", SessionTest.circle("id", 1)).getAsJsonObject("invite_code").get("code").getAsString();
        join.addProperty("invite_code", code);
        bob.request("join_circle", new JsonObject(), join);
        Host.await("Bob in the sheet", () -> sheet.membersAdapter.getItemCount() == members + 1);
        return sheet;
    }

    private static void report(double north) {
        JsonObject user = new JsonObject();
        JsonObject location = new JsonObject();
        location.addProperty("lat", Host.LAT + north);
        location.addProperty("lon", Host.LON);
        location.addProperty("battery", 80);
        // The timestamp grows with north, 1000 ms per 0.01 degrees, so the report furthest north
        // is the newest.
        location.addProperty("timeStamp", System.currentTimeMillis() + (long) (north * 100000));
        user.add("location", location);
        JsonObject request = new JsonObject();
        request.add("user", user);
        SessionTest.asAnn("update_location", request);
    }

    static Fragment container(DashboardActivity dashboard) {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.bottom_sheet_container);
    }

    static CircleMembersFragment sheet(DashboardActivity dashboard) {
        // A sheet whose adapter is still empty does not count as ready.
        Host.await("the members sheet", () -> container(dashboard) instanceof CircleMembersFragment
                && ((CircleMembersFragment) container(dashboard)).membersAdapter.getItemCount() > 0);
        return (CircleMembersFragment) container(dashboard);
    }

    static HistoryFragment history(DashboardActivity dashboard) {
        Host.await("the history sheet", () -> container(dashboard) instanceof HistoryFragment);
        return (HistoryFragment) container(dashboard);
    }

    static GoogleMap map(DashboardActivity dashboard) {
        // The map fragment is found by the tag map_fr and holds a SupportMapFragment with id map;
        // getMapAsync hands the map to a callback, which the array captures.
        Fragment mapFragment = dashboard.getSupportFragmentManager().findFragmentByTag("map_fr");
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapFragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Host.await("the map", () -> map[0] != null);
        return map[0];
    }

    static View row(Fragment sheet, int position) {
        // History and members sheets keep their rows in different RecyclerViews.
        int list = sheet instanceof HistoryFragment ? R.id.recycler_view_user : R.id.recycler_view;
        RecyclerView recycler = (RecyclerView) sheet.getView().findViewById(list);
        // Nothing is scrolled here, so only positions that get laid out can be read.
        Host.await("row " + position, () -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    static int count(HistoryFragment history) {
        return ((RecyclerView) history.getView().findViewById(R.id.recycler_view_user)).getAdapter().getItemCount();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

}
