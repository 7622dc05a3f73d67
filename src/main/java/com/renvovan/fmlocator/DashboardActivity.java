/*
 * Runs the main screen: a toolbar with title and subtitle views, a map fragment in one container,
 * and a bottom-sheet container whose content changes when a circle is picked from CircleManager's
 * spinner. Picking a circle saves its id under "circle_id_" in the session preferences and puts a
 * CircleMembersFragment in the bottom sheet. A back-stack listener then refreshes the titles and
 * the up arrow. Menu items open the circle dialogs or settings, or send a signout command through
 * ApiClient; a UserDetailResponseBody event with no error then clears the session and returns to
 * LoginActivity. CircleManager is registered with EventBus only between onStart and onStop.
 */
package com.renvovan.fmlocator;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.renvovan.bottomsheet.BottomSheetFragment;
import com.renvovan.bottomsheet.CircleMembersFragment;
import com.renvovan.bottomsheet.MapFragment;
import com.renvovan.model.CircleListResponse;
import com.renvovan.model.SessionRequest;
import com.renvovan.model.UserDetailResponse;
import com.renvovan.network.ApiClient;
import com.renvovan.utils.PreferenceStore;
import com.renvovan.utils.SessionManager;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DashboardActivity extends BaseActivity {

    public TextView subtitleText;
    public ImageView subtitleIcon;
    public TextView titleText;
    public CircleManager circleManager;
    Toolbar toolbar;
    private Handler handler;
    private CircleImageView profileImage;

    /**
     * Scans the adapter for items whose id matches and removes each one, refreshing the list after
     * each removal; for example, with ids [3, 7, 9] and circleId 7, the item at index 1 is removed
     * and the list becomes [3, 9].
     */
    public final void removeCircle(long circleId) {
        for (int i = 0; i < circleManager.adapter.getCount(); i++)
            if (circleManager.adapter.getItem(i).id == circleId) {
                circleManager.adapter.remove(circleManager.adapter.getItem(i));
                circleManager.adapter.notifyDataSetChanged();
            }
    }


    // set app titles
    //param String title, String subtitle
    public final void setTitles(String title, String subtitle) {
        // Hides the subtitle icon and the profile image so that only the two text views show; the
        // visibility checks avoid setting GONE on views that are already hidden.
        titleText.setText(title);
        if (subtitleIcon.getVisibility() == View.VISIBLE)
            subtitleIcon.setVisibility(View.GONE);
        if (profileImage.getVisibility() == View.VISIBLE)
            profileImage.setVisibility(View.GONE);
        subtitleText.setText(subtitle);
    }


    @Override
    protected final void onNetworkAvailable() {
        // The null check skips the reload when circleManager has not been created yet.
        if (circleManager != null)
            circleManager.loadCircles();
    }


    @Override
    public void onBackPressed() {
        // An expanded bottom sheet is collapsed first and consumes the press; only when nothing
        // was collapsed does the default back handling run.
        Fragment fr = getSupportFragmentManager().findFragmentById(R.id.bottom_sheet_container);
        if (fr != null && fr instanceof BottomSheetFragment) {
            if (((BottomSheetFragment) fr).collapseIfExpanded())
                return;
        }
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        handler = new Handler();
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
         // toolbar title views
        subtitleText = (TextView) toolbar.findViewById(R.id.subtitle);
        subtitleIcon = (ImageView) toolbar.findViewById(R.id.subtitle_icon);
        profileImage = (CircleImageView) toolbar.findViewById(R.id.toolbar_profile_img);
        titleText = (TextView) toolbar.findViewById(R.id.title);
        circleManager = new CircleManager(this);

        AdapterView.OnItemSelectedListener circleListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CircleListResponse.CircleListItem item =
                        circleManager.adapter.getItem(position);

                //set selected circle id
                SessionManager.getInstance().prefs.edit().putLong("circle_id_", item.id).commit();

                // The members fragment replaces whatever is in the bottom-sheet container, so only
                // one is shown at a time; this transaction is not added to the back stack.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                CircleMembersFragment frag = CircleMembersFragment.newInstance(item.id, item.is_owner, item.name);
                transaction.replace(R.id.bottom_sheet_container, frag, "circle_users_fr");
                transaction.commit();
            }

            @Override
            public final void onNothingSelected(AdapterView<?> parent) {
            }
        };
        circleManager.itemSelectedListener = circleListener;
        circleManager.spinner.setOnItemSelectedListener(circleListener);

        // update toolbar on back stack changes
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public final void onBackStackChanged() {

                // Runs on every back-stack change: if the container holds a CircleMembersFragment,
                // the titles come from it and the spinner container is shown in place of the title
                // layout.
                Fragment fr = getSupportFragmentManager().findFragmentById(R.id.bottom_sheet_container);
                if (fr != null && fr instanceof CircleMembersFragment) {
                    setTitles(((CircleMembersFragment) fr).circleTitle,((CircleMembersFragment) fr).getMembersLabel());
                    findViewById(R.id.title_layout).setVisibility(View.GONE);
                    findViewById(R.id.circle_spinner_container).setVisibility(View.VISIBLE);

                }

                // The up arrow is shown only while the back stack has entries, and its click goes
                // through onBackPressed, so the bottom-sheet collapse rule applies to it as well.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            onBackPressed();
                        }
                    });
                } else {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
            }
        });
         // add map fragment
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.map_container, new MapFragment(), "map_fr")
                .commit();
        // The job is scheduled with replace-current set, so running onCreate again replaces the
        // job that has the same tag instead of adding a second one.
        PreferenceStore.scheduleLocationJob(this);

        // Registration is sent only when a device id is stored and the "is_device_id_added" flag
        // is false; this method reads the flag but does not set it.
        if (!TextUtils.isEmpty(SessionManager.getInstance().getDeviceId())
                && !SessionManager.getInstance().prefs.getBoolean("is_device_id_added", false)) {
            PreferenceStore.sendAddDevice(SessionManager.getInstance().getDeviceId());
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawerLayout);
        // Locking the drawer closed keeps it from being opened by a swipe.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

  // dashboard options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }



    /**
     * Runs on the main thread. An empty error field means success: the session is cleared, keeping
     * only the device id, and a Facebook login is also ended when an access token exists; both
     * branches open LoginActivity and finish this activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserDetailResponse.UserDetailResponseBody event) {
        if (TextUtils.isEmpty(event.error)) {

            SessionManager.getInstance().clearSession();

            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
                startActivity(new Intent(DashboardActivity.this, LoginActivity.class));
                finish();
            } else {
                startActivity(new Intent(DashboardActivity.this, LoginActivity.class));
                finish();
            }
        }
    }

    //click on menu item option
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_create:
                circleManager.showCreateCircleDialog();
                break;
            case R.id.menu_join:
                circleManager.showJoinCircleDialog();
                break;
            case R.id.menu_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.menu_logout:
                // Logging out only sends the signout command here; local state is cleared later,
                // when the response event reaches onMessageEvent.
                SessionRequest sessionRequest = new SessionRequest();
                sessionRequest.cmd = "signout";
                sessionRequest.request.user.session_id = SessionManager.getInstance().getSessionId();
                sessionRequest.request.user.user_id = SessionManager.getInstance().getUserId();
                ApiClient.getInstance().sendJson(new Gson().toJson(sessionRequest));
                break;
        }
        // Handled items also fall through to super, so the return value always comes from the base
        // implementation.
        return super.onOptionsItemSelected(item);
    }



    //Add listener
    @Override
    protected void onStart() {
        super.onStart();

        // The isRegistered check matters because EventBus throws if the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(circleManager))
            EventBus.getDefault().register(circleManager);
    }


    //remove listener of event bus
    @Override
    public void onStop() {
        super.onStop();
        // Unregisters only when registered, which balances the registration made in onStart.
        if (EventBus.getDefault().isRegistered(circleManager))
            EventBus.getDefault().unregister(circleManager);

    }
}
