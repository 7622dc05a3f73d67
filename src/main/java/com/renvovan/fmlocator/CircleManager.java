/*
 * Manages an activity's circle picker: it fills a spinner with the user's circles and lets the
 * user create or join one through dialogs. Each action builds a request carrying the session's
 * user and session ids, serialises it with Gson and sends it through ApiClient without waiting.
 * Results come back as EventBus events, handled on the main thread by the @Subscribe methods,
 * which update the adapter and selection or show a toast. The instance must be registered with
 * EventBus for those handlers to run.
 */
package com.renvovan.fmlocator;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.renvovan.adapter.CircleArrayAdapter;
import com.renvovan.model.CircleCreateRequest;
import com.renvovan.model.CircleCreateResponse;
import com.renvovan.model.CircleListResponse;
import com.renvovan.model.ErrorResponse;
import com.renvovan.model.InviteRequest;
import com.renvovan.model.JoinCircleResponse;
import com.renvovan.model.SimpleUserRequest;
import com.renvovan.network.ApiClient;
import com.renvovan.utils.SessionManager;
import com.google.gson.Gson;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class CircleManager {
    private final Activity activity;
    /**
     * Package-private so the owner can set it; it stays null until set and is re-attached after
     * each list reload.
     */
    AdapterView.OnItemSelectedListener itemSelectedListener;
    public Spinner spinner;
    CircleArrayAdapter adapter;
    private ProgressBar progressBar;

    /**
     * The activity's layout must contain circle_spinner; circle_progress is optional, since every
     * use of progressBar checks for null.
     */
    public CircleManager(Activity activity) {
        this.activity = activity;
        spinner = (Spinner)activity.findViewById(R.id.circle_spinner);
        progressBar = (ProgressBar) activity.findViewById(R.id.circle_progress);
        adapter = new CircleArrayAdapter(activity);
        spinner.setAdapter(adapter);
    }

    /**
     * The progress bar is hidden only by the circle list handler, so it stays visible until a list
     * response arrives.
     */
    public final void loadCircles() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);

        SimpleUserRequest request = new SimpleUserRequest();
        request.cmd = "get_circles";
        request.request.user.user_id = SessionManager.getInstance().getUserId();
        request.request.user.session_id = SessionManager.getInstance().getSessionId();
        // Returns at once; the list arrives later as a CircleListResponseBody event.
        ApiClient.sendJson(new Gson().toJson(request));
    }

    public final void showCreateCircleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogMaterialStyle);
        View view = activity.getLayoutInflater().inflate(R.layout.layout_create_circle, null);
        final EditText circleNameInput = (EditText) view.findViewById(R.id.circle_name);
        builder.setView(view);
        builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                String text = circleNameInput.getText().toString();
                // An empty name sends nothing; the dialog closes either way, since AlertDialog
                // buttons dismiss it after the click.
                if (!text.isEmpty()) {
                    CircleCreateRequest createRequest = new CircleCreateRequest();
                    createRequest.cmd = "create_circle";
                    createRequest.request.user.user_id = SessionManager.getInstance().getUserId();
                    createRequest.request.user.session_id = SessionManager.getInstance().getSessionId();
                    createRequest.request.circle.name = text;
                    ApiClient.sendJson(new Gson().toJson(createRequest));
                    dialogInterface.dismiss();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    public final void showJoinCircleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogMaterialStyle);
        View view = activity.getLayoutInflater().inflate(R.layout.layout_join_circle, null);
        builder.setView(view);
        final EditText inviteInput = (EditText) view.findViewById(R.id.invite_code_et);
        builder.setPositiveButton("Join", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                String text = inviteInput.getText().toString();
                // Same rule as the create dialog: an empty invite code sends nothing.
                if (!text.isEmpty()) {
                    InviteRequest inviteRequest = new InviteRequest();
                    inviteRequest.cmd = "join_circle";
                    inviteRequest.request.user.session_id = SessionManager.getInstance().getSessionId();
                    inviteRequest.request.user.user_id = SessionManager.getInstance().getUserId();
                    inviteRequest.request.invite_code = text;
                    ApiClient.sendJson(new Gson().toJson(inviteRequest));
                    dialogInterface.dismiss();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMessageEvent(JoinCircleResponse.JoinCircleResponseBody joinCircleResponse) {
        // Status 0 is success. The circle is appended, so count minus one selects it: with three
        // circles already listed it lands at index 3.
        if (joinCircleResponse.status_code == 0) {
            adapter.add(joinCircleResponse.circle);
            adapter.notifyDataSetChanged();
            spinner.setSelection(adapter.getCount() - 1);
        } else {
            Toast.makeText(activity, "Failed to join on the circle!", Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMessageEvent(ErrorResponse.ErrorResponseBody errorResponse) {
        // Only an error response with status 0 triggers a full reload of the list.
        if (errorResponse.status_code == 0) {
            loadCircles();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMessageEvent(CircleCreateResponse.CircleCreateResponseBody createResponseBody) {
        if (createResponseBody.status_code == 0) {
            adapter.add(createResponseBody.circle);
            adapter.notifyDataSetChanged();
            spinner.setSelection(adapter.getCount() - 1);
        } else {
            Toast.makeText(activity, "Failed to create circle!", Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMessageEvent(CircleListResponse.CircleListResponseBody circleListResponse) {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);

        // The listener is detached while the adapter is cleared and refilled, then re-attached
        // before setSelection so the restored choice is reported to it.
        spinner.setOnItemSelectedListener(null);
        // Cleared even on a failed response, which leaves the list empty and brings up the
        // create-or-join prompt below.
        adapter.clear();
        if (circleListResponse.status_code == 0) {
            adapter.addAll(circleListResponse.circles);
            adapter.notifyDataSetChanged();
        }
        // Select the circle that was last saved
        int index = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches the id saved under circle_id_, defaulting to -1: with stored id 42 and ids 7
            // and 42, index becomes 1; no match keeps index 0.
            if (adapter.getItem(i).id == SessionManager.getInstance().prefs.getLong("circle_id_", -1)) {
                index = i;
                break;
            }
        }
        spinner.setOnItemSelectedListener(itemSelectedListener);
        spinner.setSelection(index);
        // No circles: offers create or join, and each button closes this prompt and opens that
        // dialog.
        if (adapter.getCount() == 0) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("You don't own or member of any group !!!");
            builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    showCreateCircleDialog();
                }

            });
            builder.setNegativeButton("Join", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    showJoinCircleDialog();
                }

            });
            builder.create().show();
        }
    }
}
