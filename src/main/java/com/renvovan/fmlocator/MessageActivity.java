/*
 * Builds the chat screen from the intent's circle id, name and member avatars, and shows stored
 * messages through a MessageAdapter. Typed messages go to the server and are stored and shown at
 * once. Pages come from NotificationHelper.loadMessages, and its results reach the adapter through
 * the view model's LiveData. The view model is NotificationHelper's listener while the screen is
 * started and is cleared in onStop.
 */
package com.renvovan.fmlocator;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.renvovan.adapter.EndlessScrollListener;
import com.renvovan.adapter.MessageAdapter;
import com.renvovan.controller.MessageViewModel;
import com.renvovan.controller.NotificationHelper;
import com.renvovan.database.FamilyLocatorDB;
import com.renvovan.database.MessageEntity;
import com.renvovan.model.DataWrapper;
import com.renvovan.model.MessageOperation;
import com.renvovan.model.MessageRecordWrapper;
import com.renvovan.model.MessageWrapper;
import com.renvovan.model.TimelineRequest;
import com.renvovan.network.ApiClient;
import com.renvovan.utils.SessionManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The chat of one circle: stored messages 40 at a time, older ones when scrolled to the top, and
 * new ones as NotificationHelper hands them to this screen's MessageViewModel.
 */
public class MessageActivity extends BaseActivity {
    private long circleId;
    private String circleName;
    private MessageAdapter adapter;
    private RecyclerView recyclerView;
    private EditText messageInput;
    private MessageViewModel viewModel;

    @Override
    protected final void onNetworkAvailable() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_message);
        // A missing circle_id gives -1.
        circleId = getIntent().getLongExtra("circle_id", -1);
        circleName = getIntent().getStringExtra("circle_name");
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(circleName);
        setSupportActionBar(toolbar);

        adapter = new MessageAdapter(this);
        // ids are even, photos are odd
        ArrayList<String> membersInfo = getIntent().getStringArrayListExtra("members_info");
        // members_info holds flat pairs; the i + 1 bound drops a trailing unpaired entry, so [idA,
        // urlA, idB] maps only idA.
        for (int i = 0; membersInfo != null && i + 1 < membersInfo.size(); i += 2) {
            adapter.avatarUrls.put(membersInfo.get(i), membersInfo.get(i + 1));
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom and anchors the list
        // there.
        layoutManager.setStackFromEnd(true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager, adapter) {
            @Override
            public void onLoadMore(int total) {
                // total is the number of items already shown and serves as the offset of the next,
                // older page.
                NotificationHelper.getInstance(MessageActivity.this).loadMessages(circleId, total);
            }
        });

        messageInput = (EditText) findViewById(R.id.message_et);
        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage(messageInput.getText().toString());
            }
        });

        viewModel = ViewModelProviders.of(this).get(MessageViewModel.class);
        viewModel.messages.observe(this, new Observer<MessageOperation>() {
            @Override
            public void onChanged(MessageOperation operation) {
                // A read is a page of older messages, newest first; a write is a new message.
                for (MessageEntity message : operation.getMessageDataList()) {
                    // Prepending a newest-first page one message at a time leaves it oldest at
                    // top: page [t9, t8, t7] added above [t10] ends as t7, t8, t9, t10.
                    if (operation.getOptType() == MessageOperation.TYPE_READ) {
                        adapter.prependItem(wrap(message));
                    } else {
                        adapter.addItem(wrap(message));
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }
            }
        });
        // The first page goes to the view model, which holds it until the screen starts.
        NotificationHelper.getInstance(this).messageListener = viewModel;
        // Offset 0 asks for the newest page; it is loaded before onStart sets viewModel.circleId.
        NotificationHelper.getInstance(this).loadMessages(circleId, 0);
    }

    private DataWrapper wrap(MessageEntity message) {
        // Messages from the signed-in user get the record wrapper; all others get the plain one.
        return SessionManager.getInstance().getUserId().equals(message.userId)
                ? new MessageRecordWrapper(message) : new MessageWrapper(message);
    }

    private void sendMessage(String text) {
        // Blank or whitespace-only input sends nothing.
        if (text.trim().isEmpty()) return;
        TimelineRequest request = new TimelineRequest();
        request.cmd = "send_message";
        request.request.user.user_id = SessionManager.getInstance().getUserId();
        request.request.user.session_id = SessionManager.getInstance().getSessionId();
        request.request.circle_id = circleId;
        // The same timestamp goes to the server and into the local copy.
        request.request.timestamp = System.currentTimeMillis();
        request.request.message.text = text;
        ApiClient.getInstance().sendJson(new Gson().toJson(request));

        MessageEntity message = new MessageEntity();
        message.userId = request.request.user.user_id;
        message.userName = SessionManager.getInstance().prefs.getString("user_name", "");
        message.circleId = circleId;
        message.circleName = circleName;
        message.text = text;
        message.timestamp = request.request.timestamp;
        // State 2 because the message is already shown on its open chat.
        message.state = 2;
        // The message is stored and appended right away, without waiting for any server reply.
        FamilyLocatorDB.getInstance().messageDao().insertAll(Arrays.asList(message));
        adapter.addItem(new MessageRecordWrapper(message));
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        messageInput.setText("");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While the screen is started, viewModel.circleId names this chat; onStop resets it to -1,
        // the same value a missing intent extra gives.
        viewModel.circleId = circleId;
        // Set again because onStop cleared it; this covers a return from another screen.
        NotificationHelper.getInstance(this).messageListener = viewModel;
    }

    @Override
    public void onStop() {
        // Cleared first so NotificationHelper stops handing messages to this screen's view model
        // while it is stopped.
        NotificationHelper.getInstance(this).messageListener = null;
        viewModel.circleId = -1;
        super.onStop();
    }
}
