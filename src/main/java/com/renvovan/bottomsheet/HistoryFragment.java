/*
 * Shows a friend's location history as a paged list inside a bottom sheet and hands the chosen
 * entry on to the map. onCreate reads the user and circle from the arguments, and onViewCreated
 * then builds the list and asks for the first page. Each page request goes out as JSON through
 * ApiClient, and the reply comes back on the main thread as a HistoryResponseBody event, which is
 * received only between onStart and onStop. Each reply is turned into PhotoLocationData and
 * appended to the adapter, and further pages are asked for from nextOffset as the list scrolls. A
 * click, or the delayed selection of the first row, posts a sticky EventItemData, while the
 * options menu reads the selected row to open directions or share a map link.
 */
package com.renvovan.bottomsheet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renvovan.adapter.EndlessScrollListener;
import com.renvovan.adapter.HistoryAdapter;
import com.renvovan.network.ApiClient;
import com.renvovan.fmlocator.R;
import com.renvovan.model.CircleUserListRequest;
import com.renvovan.model.EventData;
import com.renvovan.model.EventItemData;
import com.renvovan.model.HistoryResponse;
import com.renvovan.model.LocationData;
import com.renvovan.model.PhotoLocationData;
import com.renvovan.model.UserAccount;
import com.renvovan.utils.SessionManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class HistoryFragment extends BottomSheetFragment {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                                   Start private members                                    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    // The fragment content view
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Package-private and read by the anonymous scroll listener, the click listener and the
     * delayed runnable, all of which reach it through the enclosing fragment.
     */
    HistoryAdapter adapter;
    private ProgressBar progressBar;

    // Handler for delayed UI work
    private Handler handler;

    // The friend whose location history is loading
    private UserAccount user;

    // Circle id
    private long circleId;

    /**
     * Offset sent with the next page request; it starts at 0 and is replaced by each successful
     * reply.
     */
    int nextOffset = 0;
    /**
     * Stays 0 until the first successful reply, and while it is 0 the scroll listener asks for no
     * further page.
     */
    int totalCount = 0;

    private boolean isLoading = false;

    /**
     * Last successful reply, from which the loop in onMessageEvent reads the locations.
     */
    private HistoryResponse.HistoryResponseBody historyResponse;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                                    End private members                                     //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public HistoryFragment()
    {

    }

    /**
     * Stores the user and circle in the argument Bundle rather than in fields, so they are
     * restored when the system recreates the fragment through the empty constructor.
     */
    public static HistoryFragment newInstance(UserAccount user, long circleId)
    {
        HistoryFragment fragment = new HistoryFragment();

        // Supply the user and the circle as arguments
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate; without them user stays null and
        // loadHistory fails on user.user_id.
        args.putParcelable("user_info", user);
        args.putLong("circle_id", circleId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Asks for one page of up to 20 entries starting at offset, carrying the session id and user
     * id from SessionManager. Nothing comes back from this call, because the reply arrives later
     * in onMessageEvent. It reads user.user_id, so it must run after onCreate has filled user.
     */
    private void loadHistory(int offset)
    {
        final CircleUserListRequest historyRequest = new CircleUserListRequest();

        historyRequest.cmd = "get_location_history";
        historyRequest.request.user.session_id = SessionManager.getInstance().getSessionId();
        historyRequest.request.user.user_id = SessionManager.getInstance().getUserId();
        historyRequest.request.circle_user.circle_id = circleId;
        historyRequest.request.circle_user.user_id = user.user_id;
        historyRequest.request.circle_user.offset = offset;
        historyRequest.request.circle_user.count = 20;
        // TimeZone.getDefault().getID() gives the device's zone id string, such as "Asia/Kolkata".
        historyRequest.request.timezone = TimeZone.getDefault().getID();

        // A new Gson serializes the whole request object, so every field set above goes into the
        // JSON that is sent.
        ApiClient.getInstance().sendJson(new Gson().toJson(historyRequest));
    }

    /**
     * Content root of the host activity, used as the Snackbar anchor; getActivity() is
     * dereferenced, so call this only while the fragment is attached.
     */
    private View rootView()
    {
        return getActivity().findViewById(android.R.id.content);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                                    Start override methods                                  //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {

        // Create the View from the layout
        View mainView = inflater.inflate(R.layout.layout_history, container, false);

        return mainView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            user = args.getParcelable("user_info");
            circleId = args.getLong("circle_id");
        }

        // Without this flag onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        // Created on the main thread, so the runnable posted from onMessageEvent also runs on the
        // main thread.
        handler = new Handler();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_history, menu);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // behavior comes from BottomSheetFragment and may be null; an expanded sheet is collapsed
        // when the view appears.
        if (behavior != null && behavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        recyclerView = view.findViewById(R.id.recycler_view_user);
        layoutManager = new LinearLayoutManager(getContext());
        adapter = new HistoryAdapter(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        progressBar = view.findViewById(R.id.progress);
        adapter.setSelectionMode(HistoryAdapter.SELECT_SINGLE);

        // onLoadMore is called by EndlessScrollListener when it wants more rows. Once a reply has
        // set totalCount, each call sends nextOffset as it currently stands.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager, adapter) {
            @Override
            public void onLoadMore(int total) {

                if (totalCount > 0)
                    loadHistory(nextOffset);
            }
        });

        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                collapseIfExpanded();

                // The row is sent only while some subscriber for EventData is registered, such as
                // a started MapFragment; otherwise the click only collapses the sheet.
                if(EventBus.getDefault().hasSubscriberForEvent(EventData.class)) {
                    PhotoLocationData data = adapter.getItem(position);
                    // The address is copied into title because MapFragment uses title for the
                    // marker and for its info window text.
                    data.title = data.address;

                    // Keep the event as sticky and post it
                    EventBus eventBus = EventBus.getDefault();
                    EventItemData event = new EventItemData(data);
                    // The map is keyed by event class, so only the newest EventItemData is kept
                    // and a later click replaces this one.
                    eventBus.postSticky(event);
                }
            }
        });

        // First page request, at offset 0 on a new fragment; the progress bar stays visible until
        // the reply event hides it.
        loadHistory(nextOffset);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent sendIntent;

        switch (item.getItemId()) {

            case R.id.menu_navigate:

                // A negative position means that no row is selected, and the case then breaks to
                // the snackbar.
                int selectedPosition = adapter.getSelectedPosition();

                if(selectedPosition>=0){

                    PhotoLocationData selectedLocation = adapter.getItem(selectedPosition);
                    // For lat 12.5 and
                    // lon 77.6 it gives "daddr=12.5,77.6".
                    String query = "daddr=" + selectedLocation.lat + "," + selectedLocation.lon;

                    sendIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?" + query));
                    startActivity(sendIntent);

                    return true;
                }


                // Leaving the switch through either break shows the "No item is selected" snackbar
                // below.
                break;

            case R.id.menu_share:

                int position = adapter.getSelectedPosition();

                if(position>=0){

                    // The shared text is a plain-text map search link ending in q=lat,lon for the
                    // selected row, for example q=12.5,77.6.
                    PhotoLocationData location = adapter.getItem(position);
                    sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                            "https://www.google.com/maps/?q="+ location.lat+","+ location.lon);
                    sendIntent.setType("text/plain");

                    startActivity(sendIntent);

                    return true;
                }

                break;

            // Any other menu item is reported as handled, without a snackbar.
            default:
                return true;
        }

        //Show a snack bar
        Snackbar.make(rootView(),"No item is selected",Snackbar.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check matters because EventBus throws on a second register. Because
        // registration spans onStart to onStop, replies that arrive while the fragment is stopped
        // are not delivered here.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread for every HistoryResponseBody that is posted. A non-empty error
     * shows a toast and leaves the list and the paging fields unchanged. Otherwise nextOffset
     * becomes offset plus total, so offset 20 and total 20 give 40, and totalCount takes total.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HistoryResponse.HistoryResponseBody response){

        if(!TextUtils.isEmpty(response.error))
        {
            Toast.makeText(getContext(),"Something Went Wrong!",Toast.LENGTH_SHORT).show();
        }
        else
        {
            nextOffset = response.history.offset+response.history.total;
            totalCount = response.history.total;
            historyResponse = response;

            //Stop animation
            progressBar.setAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            progressBar.setVisibility(View.GONE);

            List<PhotoLocationData> photoLocationDataList = new ArrayList<>();

            // Each row keeps its position, time and duration, and every row takes the friend's
            // image from user; title and address are not set here.
            for(LocationData item: historyResponse.history.locations)
            {
                PhotoLocationData data = new PhotoLocationData();
                data.lat = item.lat;
                data.lon = item.lon;
                data.timeStamp = item.timeStamp;
                data.duration = item.duration;
                data.image = user.image;

                photoLocationDataList.add(data);
            }

            adapter.addItems(photoLocationDataList);

            // This is true only when the adapter holds just this page. A first page of 20 gives 20
            // == 20, while a second page makes the count 40, so the auto-select runs once per
            // non-empty first page.
            if(adapter.getItemCount() == photoLocationDataList.size() && adapter.getItemCount() > 0)
            {
                //Call after 500 ms
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        //Select the first item
                        if(!adapter.selectedPositions.containsKey(0))
                        {
                            adapter.selectedPositions.put(0, true);
                            adapter.notifyDataSetChanged();
                        }

                        adapter.fireItemClick();
                    }
                },500);
            }
        }
    }


} // End Class
