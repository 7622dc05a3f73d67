/*
 * Routes incoming chat messages either straight to a registered MessageSink or to a system
 * notification, and loads stored message pages for that sink, all on a two-thread pool. One shared
 * instance holds the context, the notification manager and the public messageListener field, which
 * callers set and both runnables read when they run. MessageNotifier uses the listener's circle id
 * and isActive to decide whether to deliver, notify or both, then stores the message with state 2
 * or 1. MessagesLoader cleans up stored messages, then reads either all of them or one 40-row page
 * and delivers it as a read operation.
 */
package com.renvovan.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.renvovan.callback.MessageSink;
import com.renvovan.database.FamilyLocatorDB;
import com.renvovan.database.MessageEntity;
import com.renvovan.fmlocator.MessageActivity;
import com.renvovan.fmlocator.R;
import com.renvovan.model.MessageOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NotificationHelper {
    private static final CharSequence channelName = "Channel_name";
    /**
     * Created lazily on the first getInstance call; later calls return the same object.
     */
    private static NotificationHelper instance = null;
    private static String channelIdPrefix = "com.renvovan.fmlocator.notification.channel";
    private final NotificationManager notificationManager;
    /**
     * Two threads, so a notification and a page load, or two notifications, can run at once.
     */
    public ExecutorService executor;
    /**
     * Read on pool threads when each task runs. When it is null, every incoming message becomes a
     * notification and loaded pages are dropped.
     */
    public MessageSink messageListener;
    private Context context;

    private NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        executor = Executors.newFixedThreadPool(2);
    }

    /**
     * Only the first call's context is kept; later context arguments are ignored.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    /**
     * A circleId of -1 loads all stored messages; any other id loads one page at the given offset.
     */
    public void loadMessages(long circleId, int offset) {
        executor.submit(new MessagesLoader(circleId, offset));
    }

    public final class MessageNotifier implements Runnable {
        private final MessageEntity message;
        private final boolean forceDeliver;

        public MessageNotifier(MessageEntity message) {
            this.message = message;
            // This is the only constructor and it sets the flag to true, so the direct-delivery
            // check in run always executes.
            this.forceDeliver = true;
        }

        @Override
        public final void run() {
            if (forceDeliver) {
                // Only a listener whose getCircleId equals this circle id gets the message
                // directly, as a write at offset 0.
                if (messageListener != null && messageListener.getCircleId() == message.circleId) {
                    // State 2 marks a message handed to the open chat. It is stored with this
                    // state unless the notification branch below overwrites it.
                    message.state = 2;
                    MessageOperation messageOp = new MessageOperation(Arrays.asList(message), 0, MessageOperation.TYPE_WRITE);
                    messageListener.deliver(messageOp);
                }
            }

            // Post a notification unless the listener shows this circle and is not active.
            if (messageListener == null || messageListener.isActive() || messageListener.getCircleId() != message.circleId) {
                // Worked cases: a listener on circle 5 that is not active gets a message for 5
                // delivered only, and it is stored as 2. A message for 7 is notified only and
                // stored as 1. An active listener on 5 gets the message and a notification too,
                // and it is stored as 1.
                message.state = 1;
                List<MessageEntity> inboxMessages = new ArrayList<>();
                inboxMessages.add(message);
                // The new message leads the list, followed by the rows getByCircle returns. It is
                // inserted only at the end of run, so it is not listed twice.
                inboxMessages.addAll(FamilyLocatorDB.getInstance().messageDao().getByCircle(message.circleId));
                // This is always the new message itself, so the title and text come from it.
                MessageEntity messageEntity = inboxMessages.get(0);

                // Without a context no notification is shown, but the message is still stored
                // below.
                if (context != null) {
                    Intent intent = new Intent(context, MessageActivity.class);
                    intent.putExtra("circle_id", message.circleId);
                    // The circle id is the request code, so each circle's notification keeps its
                    // own PendingIntent; FLAG_UPDATE_CURRENT replaces the extras of that circle's
                    // existing one with this circle_id.
                    PendingIntent pendingIntent =
                            PendingIntent.getActivity(context, (int) message.circleId, intent, PendingIntent.FLAG_UPDATE_CURRENT);


                    // Create a Channel Id.
                    String channelId = channelIdPrefix + "." + message.circleId;

                    // Now create the builder...
                    NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(context, channelId)
                                    .setContentTitle(messageEntity.circleName)
                                    .setContentText(messageEntity.userName + ":  " + messageEntity.text)
                                    .setSmallIcon(R.mipmap.ic_notification);

                    builder.setContentIntent(pendingIntent);

                    // Tapping opens the chat and dismisses the notification.
                    builder.setAutoCancel(true);

                    // Priority and defaults govern alerting before O. From O on, the importance of
                    // the channel created below applies instead.
                    builder.setPriority(NotificationCompat.PRIORITY_MAX);
                    builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);


                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

                    // One inbox line per message: the incoming one first, then the stored ones in
                    // getByCircle order.
                    for (MessageEntity inboxMessage : inboxMessages) {
                        inboxStyle.addLine(inboxMessage.userName + ": " + inboxMessage.text);
                    }

                    builder.setStyle(inboxStyle);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        int importance = NotificationManager.IMPORTANCE_HIGH;
                        // One channel per circle, named after it. This runs for every message, and
                        // re-creating an existing channel id does not reset its importance.
                        NotificationChannel notificationChannel = new NotificationChannel(channelId, message.circleName, importance);
                        notificationManager.createNotificationChannel(notificationChannel);

                        // The circle id is the notification id, so a newer message replaces the older notification.
                        // build the notification and issues it with notification manager.
                        notificationManager.notify((int) message.circleId, builder.build());

                    } else {
                        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                        // Same id as the O branch, so each circle also keeps a single notification
                        // on older versions. Casting the long to int keeps only its low 32 bits.
                        int id = (int) message.circleId;
                        Notification notification = builder.build();
                        notificationManagerCompat.notify(id, notification);
                    }
                }
            }

            // Store the message with its state.
            FamilyLocatorDB.getInstance().messageDao().insertAll(Arrays.asList(message));
        }
    }

    /**
     * Loads stored messages on the pool and hands them to whatever listener is set when it runs.
     */
    private final class MessagesLoader implements Runnable {
        private final long circleId;
        private int offset;
        private int pageSize;

        public MessagesLoader(long circleId, int offset) {
            this.circleId = circleId;
            // Every request uses a fixed page size of 40, passed to getPage together with the
            // caller's offset.
            pageSize = 40;
            this.offset = offset;

        }

        @Override
        public final void run() {
            // cleanUp runs before each read, so the delivered rows reflect its result.
            FamilyLocatorDB.getInstance().messageDao().cleanUp();
            if (circleId == -1) {


                List<MessageEntity> messageEntityList = FamilyLocatorDB.getInstance().messageDao().getAll();
                if (messageListener != null) {
                    // The full list is not paged, so it is delivered at offset 0.
                    MessageOperation messageOp = new MessageOperation(messageEntityList, 0, MessageOperation.TYPE_READ);
                    messageListener.deliver(messageOp);
                }
            } else {


                List<MessageEntity> messageEntityList = FamilyLocatorDB.getInstance().messageDao().getPage(circleId, pageSize, offset);

                // With no listener, the loaded rows are dropped.
                if (messageListener != null) {
                    // The requested offset is echoed so the receiver can place this page.
                    MessageOperation messageOp = new MessageOperation(messageEntityList, offset, MessageOperation.TYPE_READ);
                    messageListener.deliver(messageOp);
                }
            }
        }
    }


}
