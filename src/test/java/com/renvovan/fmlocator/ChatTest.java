/*
 * Tests a circle's chat screen and its message notifications between Ann, the signed-in user, and
 * Bob, a Host.Peer who joins her circle through withBob. Ann's side is driven through
 * MessageActivity and the local message table, and Bob's through his peer requests and the pushes
 * he receives. An incoming message either lands in an open chat or raises a notification whose id
 * is the circle id. The helpers build stored messages, send as Bob and read notifications by that
 * id.
 */
package com.renvovan.fmlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.util.concurrent.MoreExecutors;
import com.google.gson.JsonObject;
import com.renvovan.Host;
import com.renvovan.controller.NotificationHelper;
import com.renvovan.database.FamilyLocatorDB;
import com.renvovan.database.MessageEntity;
import com.renvovan.utils.PreferenceStore;
import com.renvovan.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The chat of a circle and its notifications. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private Host.Peer bob;

    @Before
    public void start() {
        Host.start();
        bob = new Host.Peer("Bob");
    }

    @Test
    public void chatShowsStoredMessagesFortyAtATimeOwnOnesAsSent() {
        DashboardActivity dashboard = withBob();
        List<MessageEntity> stored = new ArrayList<>();
        long now = System.currentTimeMillis();
        // Even i are Ann's and odd i are Bob's, one second apart and ending one second before now,
        // so m44 is Ann's newest and m43 is Bob's.
        for (int i = 0; i < 45; i++) {
            stored.add(message(i % 2 == 0 ? SessionManager.getInstance().getUserId() : bob.userId, "m" + i, now - (45 - i) * 1000L));
        }
        FamilyLocatorDB.getInstance().messageDao().insertAll(stored);
        // Pages load as they are asked for, so the first one is done before the chat starts.
        NotificationHelper.getInstance(dashboard).executor = MoreExecutors.newDirectExecutorService();
        MessageActivity chat = openChat(dashboard);
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.recycler_view);
        // Only the newest 40 of the 45 load first, oldest at position 0, so the newest message
        // sits at position 39.
        Host.await("the newest forty", () -> list.getAdapter().getItemCount() == 40);
        View newest = row(list, 39);
        assertEquals("m44", ((TextView) newest.findViewById(R.id.message_tv_send)).getText().toString());
        // The date shown is m44's stored timestamp, now minus 1000 ms, formatted by
        // PreferenceStore.
        assertEquals(PreferenceStore.formatTimestamp(now - 1000L), ((TextView) newest.findViewById(R.id.date_time_tv)).getText().toString());
        assertEquals("m43", ((TextView) row(list, 38).findViewById(R.id.message_tv_receive)).getText().toString());

        // Scrolling to the top asks for the older page; only five remain, and m0, Ann's, becomes
        // position 0.
        list.smoothScrollToPosition(0);
        Host.advance(3000);
        Host.await("the older five", () -> list.getAdapter().getItemCount() == 45);
        assertEquals("m0", ((TextView) row(list, 0).findViewById(R.id.message_tv_send)).getText().toString());
    }

    @Test
    public void sendingStoresShowsAndReachesTheOthers() {
        MessageActivity chat = openChat(withBob());
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.recycler_view);
        EditText input = (EditText) chat.findViewById(R.id.message_et);
        // Text of only spaces is not sent and adds no row.
        input.setText("  ");
        chat.findViewById(R.id.send_btn).performClick();
        assertEquals(0, list.getAdapter().getItemCount());

        input.setText("hello");
        chat.findViewById(R.id.send_btn).performClick();
        // A sent message appears at once, the field is cleared, Bob receives it as a new_message
        // push, and it is stored under circle 1.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("", input.getText().toString());
        assertEquals("hello", bob.pushed("new_message").getAsJsonObject("message").get("text").getAsString());
        assertEquals(1, FamilyLocatorDB.getInstance().messageDao().getByCircle(1).size());
    }

    @Test
    public void incomingMessageShowsAtOnceInItsOpenChat() {
        MessageActivity chat = openChat(withBob());
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.recycler_view);
        bobSays(1, "hi Ann");
        // With the chat open, the message reaches the list without a notification; it is also
        // stored, with state 2.
        Host.await("Bob's message", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("hi Ann", ((TextView) row(list, 0).findViewById(R.id.message_tv_receive)).getText().toString());
        Host.await("the message stored", () -> FamilyLocatorDB.getInstance().messageDao().getByCircle(1).size() == 1);
        assertEquals(2, FamilyLocatorDB.getInstance().messageDao().getByCircle(1).get(0).state);
        assertNull(notification(1));
    }

    @Test
    public void incomingMessageElsewhereIsNotifiedAndOpensItsChat() throws Exception {
        DashboardActivity dashboard = withBob();
        // One stored message from Bob a minute ago gives the notification a second line.
        FamilyLocatorDB.getInstance().messageDao().insertAll(java.util.Arrays.asList(
                message(bob.userId, "earlier", System.currentTimeMillis() - 60000)));
        bobSays(1, "are you home?");
        Host.await("the notification", () -> notification(1) != null);
        Notification notification = notification(1);
        assertEquals("family", notification.extras.getString(Notification.EXTRA_TITLE));
        // Lines run newest first, each prefixed with the sender's name, and the title is the
        // circle's name.
        CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("Bob: are you home?", lines[0].toString());
        assertEquals("Bob: earlier", lines[1].toString());

        JsonObject join = new JsonObject();
        // Ann joins Bob's new circle work, which becomes circle 2, so its message raises a
        // separate notification with id 2.
        join.addProperty("invite_code", SessionTest.inviteCode(bob, SessionTest.createCircle(bob, "work")));
        SessionTest.asAnn("join_circle", join);
        bobSays(2, "at work");
        Host.await("the second circle's notification", () -> notification(2) != null);

        // Tapping the first notification opens the chat of circle 1, which then shows both stored
        // messages.
        notification.contentIntent.send();
        MessageActivity chat = Host.follow(MessageActivity.class);
        assertEquals(1L, chat.getIntent().getLongExtra("circle_id", -1));
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.recycler_view);
        Host.await("the stored messages", () -> list.getAdapter().getItemCount() == 2);
        assertNotNull(dashboard);
    }

    @Test
    public void leavingTheChatUnregistersIt() {
        MessageActivity chat = openChat(withBob());
        // An open chat is registered as the helper's message listener, which routes incoming
        // messages to its list instead of a notification.
        assertNotNull(NotificationHelper.getInstance(chat).messageListener);
        chat.onBackPressed();
        // Back finishes the chat; the listener must be gone once Host.closeFinished has run.
        Host.closeFinished();
        assertNull(NotificationHelper.getInstance(chat).messageListener);
        bobSays(1, "still there?");
        // With no chat listening, the same kind of message now raises a notification.
        Host.await("the notification", () -> notification(1) != null);
    }

    private DashboardActivity withBob() {
        // Ann's circle family is circle 1, which bobSays callers, message and the notification ids
        // in these tests assume.
        DashboardActivity dashboard = MembersTest.ownCircle("family");
        MembersTest.bobJoins(dashboard, bob);
        return dashboard;
    }

    private static MessageActivity openChat(DashboardActivity dashboard) {
        // The dashboard's chat menu item opens MessageActivity for the circle shown.
        shadowOf(dashboard).clickMenuItem(R.id.chat);
        return Host.follow(MessageActivity.class);
    }

    private void bobSays(long circle, String text) {
        // Bob sends with the circle_id, a timestamp and the text, and the server pushes the
        // message on to Ann.
        JsonObject request = new JsonObject();
        request.addProperty("circle_id", circle);
        request.addProperty("timestamp", System.currentTimeMillis());
        request.add("message", new JsonObject());
        request.getAsJsonObject("message").addProperty("text", text);
        bob.request("send_message", new JsonObject(), request);
    }

    private static MessageEntity message(String userId, String text, long timestamp) {
        // Every stored message is filed under circle 1, family, with the user name Bob, whoever
        // userId names as sender; the chat tells sent from received by userId.
        MessageEntity message = new MessageEntity();
        message.userId = userId;
        message.userName = "Bob";
        message.circleId = 1;
        message.circleName = "family";
        message.text = text;
        message.timestamp = timestamp;
        return message;
    }

    private static Notification notification(int id) {
        // Robolectric's shadow keeps posted notifications by id, so an id never posted gives null.
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling first brings the row into the laid-out range; its holder may appear only after
        // a layout pass, hence the await.
        list.scrollToPosition(position);
        Host.await("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
