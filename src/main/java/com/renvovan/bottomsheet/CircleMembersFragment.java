/*
 * Shows the members of one circle in a bottom sheet and keeps that list current by pairing a
 * location fix with a server fetch. Whenever location is requested, onLocationAvailability takes
 * the device's last location, sends a get_members request carrying it, and stops updates. The
 * server's reply comes back over EventBus and is handed to the main thread to refill the adapter,
 * update the dashboard titles and post map markers. In real-time mode a timer repeats this cycle
 * every 15 seconds. The menu adds chat, invite codes, leaving or deleting the circle, and
 * per-member remove and history actions.
 */
package com.renvovan.bottomsheet;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovan.adapter.MemberAdapter;
import com.renvovan.fmlocator.DashboardActivity;
import com.renvovan.fmlocator.MessageActivity;
import com.renvovan.fmlocator.R;
import com.renvovan.model.CircleDetailResponse;
import com.renvovan.model.CircleIdResponse;
import com.renvovan.model.CircleInfo;
import com.renvovan.model.CircleLeaveRequest;
import com.renvovan.model.CircleListResponse;
import com.renvovan.model.CircleMemberEntry;
import com.renvovan.model.CircleMemberRequest;
import com.renvovan.model.CircleUpdateRequest;
import com.renvovan.model.CircleUserRequest;
import com.renvovan.model.DefaultCircleDetailResponse;
import com.renvovan.model.DefaultCircleListRequest;
import com.renvovan.model.ErrorResponse;
import com.renvovan.model.EventData;
import com.renvovan.model.EventListData;
import com.renvovan.model.InviteCodeResponse;
import com.renvovan.model.PhotoLocationData;
import com.renvovan.model.UserAccount;
import com.renvovan.model.UserInfoResponse;
import com.renvovan.model.UserStatusResponse;
import com.renvovan.model.UserSyncResponse;
import com.renvovan.network.ApiClient;
import com.renvovan.services.LocationHelper;
import com.renvovan.services.RealtimeLocationService;
import com.renvovan.utils.PreferenceStore;
import com.renvovan.utils.SessionManager;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives location callbacks from its own LocationHelper; the EventBus subscriptions are live
 * only between onStart and onStop.
 */
public final class CircleMembersFragment extends BottomSheetFragment implements LocationHelper.LocationListener {

    /**
     * Set from the "circle_id" argument in onCreate; it goes into every request and is compared
     * against each incoming circle detail response.
     */
    long circleId;
    /**
     * Shown as a placeholder until the first matching members response sets it to the capitalised
     * circle name.
     */
    public String circleTitle = "...";

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    public MemberAdapter membersAdapter;
    ProgressBar progressBar;
    /**
     * Created in onViewCreated on the main thread; the timer thread and the background EventBus
     * handler post through it to reach the UI thread, and onStop uses it, so it must exist before
     * onStop runs.
     */
    Handler handler;
    private String circleName;
    private boolean isOwner;
    /**
     * Null whenever no periodic refresh is running; stopRefreshTimer cancels it and clears it so
     * that a later start makes a new one.
     */
    private Timer refreshTimer;
    /**
     * Set after the first fix is accepted and never reset, so only that first fix skips the
     * accuracy check in onLocationAvailability.
     */
    boolean locationReceived;
    LocationHelper locationClient;


    /**
     * Runs RefreshTask on the Timer's own thread, first after 15 s and then every 15 s, so in
     * real-time mode members are fetched again roughly every 15 seconds.
     */
    private void startRefreshTimer() {
        refreshTimer = new Timer();
        refreshTimer.schedule(new RefreshTask(), 15000L, 15000L);
    }

    /**
     * Safe to call when no timer is running, as onStop and the switch's off branch both do.
     */
    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Posted as a one-second retry when the last known location is null; it is a shared instance,
     * so removeCallbacks(refreshRunnable) can cancel a pending retry.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            requestLocation();

        }
    };

    /**
     * Starts location updates; the resulting onLocationAvailability callback is what actually
     * sends the get_members request, so each call here leads to one members fetch.
     */
    private void requestLocation() {
        final LocationRequest request = LocationHelper.createRequest();
        request.setInterval(5L);
        request.setFastestInterval(2L);
        locationClient.requestUpdates(request);
    }

    /**
     * Runs on the Timer thread, which cannot touch the location client directly, so it hands the
     * request to the main-thread handler with a one-second delay.
     */
    private final class RefreshTask extends TimerTask {

        @Override
        public void run() {
            final Runnable refreshTask = new Runnable() {
                @Override
                public void run() {
                    requestLocation();
                }
            };

            handler.postDelayed(refreshTask, 1000);
        }
    }

    TextView inviteCodeView;
    private View inviteDialogView;

    /**
     * The three argument keys written here are the ones onCreate reads back, so they must stay in
     * step.
     */
    public static CircleMembersFragment newInstance(long id, boolean isOwner, String name) {
        Bundle args = new Bundle();
        args.putLong("circle_id", id);
        args.putBoolean("owner", isOwner);
        args.putString("circle_name", name);

        CircleMembersFragment fragment = new CircleMembersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns zero before the adapter exists, so the label and marker code can run at any point in
     * the lifecycle.
     */
    private int getMemberCount() {
        if (membersAdapter != null) {
            return membersAdapter.getItemCount();
        } else {
            return 0;
        }
    }

    /**
     * Builds one marker per member who has a known location, skipping entries whose timestamp is
     * -1; for three members where one has timestamp -1, two markers are returned.
     */
    private static List<PhotoLocationData> toMapMarkers(List<CircleMemberEntry> circleUsers) {
        List<PhotoLocationData> markers = new ArrayList<>();

        for (CircleMemberEntry user : circleUsers) {
            if (user.userProfile.location.timeStamp != -1) {
                PhotoLocationData p = new PhotoLocationData();
                p.lat = user.userProfile.location.lat;
                p.lon = user.userProfile.location.lon;
                p.title = user.userProfile.profile.name;
                p.image = user.userProfile.profile.photo;

                markers.add(p);
            }
        }

        return markers;
    }

    /**
     * Counts of one or less use the singular: 1 gives "1 Member", 0 gives "0 Member", 3 gives "3
     * Members".
     */
    public String getMembersLabel() {
        return getMemberCount() + " " + (getMemberCount() > 1 ? "Members" : "Member");
    }

    /**
     * Sends the current members to the map as markers, but posts only while the bus has a
     * subscriber registered for EventData.
     */
    void publishMembers() {
        if (membersAdapter != null) {
            if (EventBus.getDefault().hasSubscriberForEvent(EventData.class)) {
                EventBus.getDefault().post(new EventListData(CircleMembersFragment.toMapMarkers(membersAdapter.getItems())));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.all_users_bottom_sheet, container, false);
    }

    /**
     * The adapter is created here rather than in onViewCreated, so its items outlive a destroyed
     * and recreated view of this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        circleId = args.getLong("circle_id");
        isOwner = args.getBoolean("owner");
        circleName = args.getString("circle_name");

        membersAdapter = new MemberAdapter(getActivity());
        locationClient = new LocationHelper(getActivity(), this);
    }

    /**
     * Owners see only Delete and other members only Leave, so one menu resource serves both roles.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        //set menu options based on circle ownership
        MenuItem deleteCircle = menu.findItem(R.id.delete_circle);
        MenuItem leaveCircle = menu.findItem(R.id.leave_circle);

        if (isOwner) {
            deleteCircle.setEnabled(true);
            deleteCircle.setVisible(true);
            leaveCircle.setVisible(false);
        } else {
            leaveCircle.setEnabled(true);
            leaveCircle.setVisible(true);
            deleteCircle.setVisible(false);
        }

        //setup location switch
        MenuItem switchItem = menu.findItem(R.id.realtime);
        View view = switchItem.getActionView();
        if (view != null) {
            final Switch realtimeSwitch = (Switch) view.findViewById(R.id.switch_box);

            if (realtimeSwitch != null) {
                // While real-time mode is stored as on, the service is started again each time the
                // menu is prepared.
                realtimeSwitch.setChecked(SessionManager.getInstance().isRealTime());
                if (SessionManager.getInstance().isRealTime()) {
                    getActivity().startService(new Intent(getActivity(), RealtimeLocationService.class));
                }

                realtimeSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Turning the switch on starts the service and the 15 s timer; turning it
                        // off stops both and clears the stored real-time flag, so onStart will not
                        // restart the timer.
                        if (realtimeSwitch.isChecked()) {
                            getActivity().startService(new Intent(getActivity(), RealtimeLocationService.class));
                            startRefreshTimer();
                        } else {
                            getActivity().stopService(new Intent(getActivity(), RealtimeLocationService.class));
                            SessionManager.getInstance().setRealTime(false);
                            stopRefreshTimer();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_circle_users, menu);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler = new Handler();
        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(membersAdapter);
        // With the change animation at zero, refreshed rows are redrawn in place instead of
        // cross-fading each time the list is refilled.
        recyclerView.getItemAnimator().setChangeDuration(0);

        // Items kept from an earlier view mean there is already a list to show, so the progress
        // bar is hidden straight away.
        if (membersAdapter.getItemCount() > 0) {
            progressBar.setVisibility(View.GONE);
        }

        // The adapter reports which child view was tapped: the remove control gives
        // R.id.leave_circle, and any other view opens that member's history.
        membersAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                if (view.getId() == R.id.leave_circle) {
                    //remove member action on circle user
                    final String memberId = membersAdapter.getItem(position).userProfile.user_id;

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyAlertDialogMaterialStyle);
                    builder.setTitle("Remove Member");
                    builder.setMessage(getResources().getString(R.string.remove_circle_txt));
                    builder.setPositiveButton("REMOVE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            if (membersAdapter != null) {
                                // The row is removed and the map markers republished before the
                                // request is sent, so the screen changes without waiting for the
                                // server.
                                membersAdapter.removeItem(position);
                                publishMembers();
                            }

                            CircleMemberRequest removeMemberRequest = new CircleMemberRequest();
                            removeMemberRequest.cmd = "remove_member";
                            removeMemberRequest.request.user.session_id = SessionManager.getInstance().getSessionId();
                            removeMemberRequest.request.user.user_id = SessionManager.getInstance().getUserId();
                            removeMemberRequest.request.circle_id = circleId;
                            removeMemberRequest.request.member_id = memberId;

                            ApiClient.sendJson(new Gson().toJson(removeMemberRequest));
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    builder.show();

                } else {
                    //history action: open the member's history
                    if (membersAdapter.getItem(position).userProfile.location.timeStamp != -1) {
                        DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
                        CircleDetailResponse.CircleUser member = membersAdapter.getItem(position).userProfile;
                        // Switches the dashboard header from the circle spinner to a title bar
                        // showing the member's name and battery, for example battery 87 shows
                        // "87%".
                        dashboardActivity.findViewById(R.id.circle_spinner_container).setVisibility(View.GONE);
                        dashboardActivity.findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
                        dashboardActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                        UserAccount user = new UserAccount();
                        user.user_id = member.user_id;
                        user.user_name = member.profile.name;
                        user.image = member.profile.photo;
                        user.lat = member.location.lat;
                        user.lon = member.location.lon;
                        user.battery = member.location.battery;

                        String userName = user.user_name;
                        String batteryLabel = user.battery + "%";
                        dashboardActivity.titleText.setText(userName);
                        dashboardActivity.subtitleIcon.setVisibility(View.VISIBLE);
                        dashboardActivity.subtitleText.setText(batteryLabel);
                        dashboardActivity.subtitleIcon.setImageResource(R.mipmap.ic_action_battery_power);
                        FragmentTransaction transaction = dashboardActivity.getSupportFragmentManager().beginTransaction();

                        // Uses the circle selected in the dashboard spinner, or -1 when nothing is
                        // selected, as the circle id passed to the history screen.
                        CircleListResponse.CircleListItem selectedItem = (CircleListResponse.CircleListItem) dashboardActivity.circleManager.spinner.getSelectedItem();
                        HistoryFragment historyFragment = HistoryFragment.newInstance(user, selectedItem != null ? selectedItem.id : -1L);

                        // The history screen replaces this sheet in the same container and is
                        // added to the back stack, so Back returns to the member list.
                        transaction.replace(R.id.bottom_sheet_container, historyFragment, "history_fr").addToBackStack("history_fr");
                        transaction.commit();

                    } else {
                        Toast.makeText(getContext(), "No History!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        behavior = BottomSheetBehavior.from(view.findViewById(R.id.recycler_view));
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        // Takes the last known location instead of a LocationResult, which is why onLocationResult
        // is empty.
        locationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location loc) {
                if (loc != null) {
                    // The first fix is always accepted; after that, a fix worse than 40 m is
                    // ignored and updates keep running, so for example 65 m is skipped and a later
                    // 30 m fix is sent.
                    if ((loc.getAccuracy() > 40 && locationReceived)) { //wait for 40m accuracy
                        return;
                    }
                    locationReceived = true;
                } else {
                    //loc null: retry after 1 sec
                    handler.postDelayed(refreshRunnable, 1000);
                    return;
                }

                // Builds a get_members request for this single circle, carrying the user's
                // session, timezone, position and battery level.
                DefaultCircleListRequest defaultCircleListRequest = new DefaultCircleListRequest();
                defaultCircleListRequest.cmd = "get_members";

                defaultCircleListRequest.request.user.session_id = SessionManager.getInstance().getSessionId();
                defaultCircleListRequest.request.user.user_id = SessionManager.getInstance().getUserId();
                defaultCircleListRequest.request.timezone = TimeZone.getDefault().getID();

                if (loc != null) {
                    defaultCircleListRequest.request.user.lat = loc.getLatitude();
                    defaultCircleListRequest.request.user.lon = loc.getLongitude();
                    defaultCircleListRequest.request.user.battery = PreferenceStore.getBatteryLevel(getActivity());
                }

                CircleInfo circleInfo = new CircleInfo();
                circleInfo.id = circleId;
                defaultCircleListRequest.request.circles.add(circleInfo);

                // The request is sent only when both session and user id are non-empty and the
                // circle id is positive; otherwise nothing is fetched this round.
                if (defaultCircleListRequest.request.user.session_id.length() > 0 && defaultCircleListRequest.request.user.user_id.length() > 0 && circleInfo.id > 0) {
                    ApiClient.sendJson(new Gson().toJson(defaultCircleListRequest));
                }

                // After a fix is used, any queued retry is dropped and updates are stopped, so
                // each requestLocation call yields at most one fetch.
                handler.removeCallbacks(refreshRunnable);
                locationClient.removeUpdates();
            }
        });
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {

    }

    @Override
    public void onLocationUnavailable() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch returns true, so selecting any item, even one not handled here, is reported
        // as handled.
        int itemId = item.getItemId();
        if (itemId == R.id.chat) {
            // A flat list of pairs: even positions hold user ids and odd positions hold photos, so
            // two members give [id1, photo1, id2, photo2].
            ArrayList<String> membersInfo = new ArrayList<>();
            if (membersAdapter != null) {
                for (CircleMemberEntry user : membersAdapter.getItems()) {
                    membersInfo.add(user.userProfile.user_id); //ids are even
                    membersInfo.add(user.userProfile.profile.photo); //photos are odd
                }
            }

            Intent intent = new Intent(getContext(), MessageActivity.class);
            intent.putStringArrayListExtra("members_info", membersInfo);
            intent.putExtra("circle_name", circleName);
            intent.putExtra("circle_id", circleId);
            startActivity(intent);

        } else if (itemId == R.id.leave_circle) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyAlertDialogMaterialStyle);
            builder.setTitle("Leave Circle");
            builder.setMessage(getResources().getString(R.string.leave_circle_txt));
            builder.setPositiveButton("LEAVE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Sends leave_circle, then empties the local list, clears the map markers and
                    // asks the dashboard to drop this circle.
                    CircleUserRequest circleUserRequest = new CircleUserRequest();
                    circleUserRequest.cmd = "leave_circle";
                    circleUserRequest.request.user.session_id = SessionManager.getInstance().getSessionId();
                    circleUserRequest.request.user.user_id = SessionManager.getInstance().getUserId();
                    circleUserRequest.request.circle_id = circleId;

                    ApiClient.sendJson(new Gson().toJson(circleUserRequest));

                    membersAdapter.clear();
                    publishMembers();
                    ((DashboardActivity) getActivity()).removeCircle(circleId);
                }
            });
            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();


        } else if (itemId == R.id.delete_circle) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyAlertDialogMaterialStyle);
            builder.setTitle("Delete Circle");
            builder.setMessage(getResources().getString(R.string.delete_circle_txt));
            builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Sends delete_circle and then clears local state the same way as leaving,
                    // without waiting for the server's reply.
                    CircleLeaveRequest circleLeaveRequest = new CircleLeaveRequest();
                    circleLeaveRequest.cmd = "delete_circle";
                    circleLeaveRequest.request.user.session_id = SessionManager.getInstance().getSessionId();
                    circleLeaveRequest.request.user.user_id = SessionManager.getInstance().getUserId();
                    circleLeaveRequest.request.circle_id = circleId;

                    ApiClient.sendJson(new Gson().toJson(circleLeaveRequest));

                    membersAdapter.clear();
                    publishMembers();
                    ((DashboardActivity) getActivity()).removeCircle(circleId);
                }
            });
            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.show();

        } else if (itemId == R.id.menu_invite) {

            // The invite code is requested before the dialog opens; the InviteCodeResponse handler
            // later fills in the code and hides the dialog's progress view.
            CircleUpdateRequest inviteCodeRequest = new CircleUpdateRequest();
            inviteCodeRequest.cmd = "create_invite_code";
            inviteCodeRequest.request.user.session_id = SessionManager.getInstance().getSessionId();
            inviteCodeRequest.request.user.user_id = SessionManager.getInstance().getUserId();
            inviteCodeRequest.request.circle.id = circleId;

            ApiClient.sendJson(new Gson().toJson(inviteCodeRequest));


            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(), R.style.MyAlertDialogMaterialStyle);

            // Kept in fields so that the response handler, which runs later, can reach the
            // dialog's views.
            inviteDialogView = getLayoutInflater().inflate(R.layout.layout_invite_code, null);
            inviteCodeView = (TextView) inviteDialogView.findViewById(R.id.invite_code_tv);

            alertDialogBuilder.setView(inviteDialogView);

            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.show();

            inviteDialogView.findViewById(R.id.send_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // Shares whatever the code view holds when tapped; before the response arrives
                    // this is the layout's initial text.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, inviteCodeView.getText().toString());
                    sendIntent.setType("text/plain");
                    getContext().startActivity(Intent.createChooser(sendIntent, "Send Via"));
                    alertDialog.dismiss();
                }
            });

            inviteDialogView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        }

        return true;
    }

    /**
     * Registration is checked first because registering a subscriber twice on EventBus throws.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Fetches members at once on each start; the timer then repeats this only while real-time
        // mode is stored as on.
        requestLocation();

        if (SessionManager.getInstance().isRealTime()) {
            startRefreshTimer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Location updates, queued retries and refreshes, and the refresh timer are stopped on
        // onStop so none runs while the fragment is stopped. onStart restarts them.
        handler.removeCallbacksAndMessages(null);
        locationClient.removeUpdates();

        stopRefreshTimer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserStatusResponse.UserStatusResponseBody event) {
        if (!TextUtils.isEmpty(event.error)) {
            Toast.makeText(getContext(), "Something Went Wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CircleIdResponse.CircleIdResponseBody event) {
        if (!TextUtils.isEmpty(event.error)) {
            Toast.makeText(getContext(), "Something Went Wrong!", Toast.LENGTH_SHORT).show();
        } else {
            requestLocation();

            if (EventBus.getDefault().hasSubscriberForEvent(ErrorResponse.ErrorResponseBody.class)) {
                EventBus.getDefault().post(new ErrorResponse().response);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserInfoResponse.UserInfoResponseBody event) {
        if (!TextUtils.isEmpty(event.error)) {
            Toast.makeText(getContext(), "Something Went Wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserSyncResponse.UserSyncResponseBody event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(InviteCodeResponse.InviteCodeResponseBody event) {
        if (!TextUtils.isEmpty(event.error)) {
            Toast.makeText(getContext(), "Something Went Wrong!", Toast.LENGTH_SHORT).show();
        } else {
            if(inviteDialogView != null) {
                inviteDialogView.findViewById(R.id.dialog_progress).setVisibility(View.GONE);
                inviteDialogView.findViewById(R.id.dialog_view).setVisibility(View.VISIBLE);
                inviteCodeView.setText(event.invite_code.code);
            }
        }
    }

    /**
     * Delivered on a background thread, so list and view changes are posted to the main handler
     * instead of made here.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(final DefaultCircleDetailResponse event) {
        if (TextUtils.isEmpty(event.response.error)) {
            // Only the first circle in the response is read; replies for other circles are
            // ignored, so several fragments can share the bus.
            if (event.response.circles.get(0).id != circleId) {
                return;
            }
            // An empty member list leaves the current adapter contents as they are and only shows
            // a toast.
            if (event.response.circles.get(0).circle_users.size() > 0) {

                // The list is built on the background thread and then replaces the adapter's
                // contents in one step on the main thread.
                final List<CircleMemberEntry> members = new ArrayList<>();
                circleTitle = PreferenceStore.capitalizeWords(event.response.circles.get(0).name);

                for (int i = 0; i < event.response.circles.get(0).circle_users.size(); i++) {
                    members.add(new CircleMemberEntry(
                            event.response.circles.get(0).circle_users.get(i),
                            event.response.circles.get(0).is_owner));
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter check also protects the progress bar, dashboard titles and
                        // marker publishing that follow.
                        if (membersAdapter != null) {
                            // Fades the progress bar out on the first load; later loads repeat
                            // this on a view that is already hidden.
                            progressBar.setAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
                            progressBar.setVisibility(View.GONE);

                            membersAdapter.clear();
                            membersAdapter.addItems(members);
                            ((DashboardActivity) getActivity()).setTitles(circleTitle, getMembersLabel());
                            publishMembers();
                        }
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "No Users!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
