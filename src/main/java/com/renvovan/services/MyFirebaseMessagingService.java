/*
 * Dispatches incoming push messages by their "cmd" entry. Most commands parse a JSON payload with
 * Gson into the matching response type and post it on the default EventBus, but only while some
 * subscriber is registered for that type, so replies nobody listens for are dropped without being
 * parsed. A new_message command becomes a local notification task, add_device and invalid_session
 * update the shared session, and unknown commands do nothing. Every case sits inside one try
 * block, so a malformed payload or missing field is printed and the message is lost instead of
 * failing the service.
 */
package com.renvovan.services;

import com.renvovan.controller.NotificationHelper;
import com.renvovan.database.MessageEntity;
import com.renvovan.utils.SessionManager;
import com.renvovan.model.CircleCreateResponse;
import com.renvovan.model.CircleDetailResponse;
import com.renvovan.model.CircleIdResponse;
import com.renvovan.model.CircleLeaveResponse.CircleLeaveResponseBody;
import com.renvovan.model.CircleListResponse;
import com.renvovan.model.DefaultCircleDetailResponse;
import com.renvovan.model.ErrorResponse;
import com.renvovan.model.HistoryResponse.HistoryResponseBody;
import com.renvovan.model.InviteCodeResponse.InviteCodeResponseBody;
import com.renvovan.model.JoinCircleResponse;
import com.renvovan.model.MessageResponse.MessageResponseBody;
import com.renvovan.model.ProfileResponse.ProfileResponseBody;
import com.renvovan.model.ProfileUpdateResponse.ProfileUpdateResponseBody;
import com.renvovan.model.SimpleResponse;
import com.renvovan.model.UserDetailResponse;
import com.renvovan.model.UserInfoResponse.UserInfoResponseBody;
import com.renvovan.model.UserLookupResponse;
import com.renvovan.model.UserStatusResponse.UserStatusResponseBody;
import com.renvovan.model.UserSyncResponse;
import com.google.gson.Gson;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // Created per message and shared by every parsing case below.
        Gson gson = new Gson();
        // getData holds only string pairs, so structured payloads arrive as JSON text, mostly in
        // the "response" entry.
        Map<String, String> dataMap = remoteMessage.getData();
        try {
            // A message with no cmd entry makes the switch on a null string throw
            // NullPointerException, which the catch below prints.
            switch (dataMap.get("cmd")) {
                case "signup":
                    // Parses only the "response" entry into the body type, and posts only if a
                    // subscriber for that exact body class exists.
                    if (EventBus.getDefault().hasSubscriberForEvent(UserLookupResponse.UserLookupResponseBody.class)) {
                        EventBus.getDefault().post(gson.fromJson(remoteMessage.getData().get("response"), UserLookupResponse.UserLookupResponseBody.class));
                    }
                    // Breaking here and returning in the other cases are equivalent, since nothing
                    // follows the switch.
                    break;
                case "signout":
                    if (EventBus.getDefault().hasSubscriberForEvent(UserDetailResponse.UserDetailResponseBody.class)) {
                        EventBus.getDefault().post(gson.fromJson(remoteMessage.getData().get("response"), UserDetailResponse.UserDetailResponseBody.class));
                        return;
                    }
                    break;
                case "get_circles":
                    if (EventBus.getDefault().hasSubscriberForEvent(CircleListResponse.CircleListResponseBody.class)) {
                        EventBus.getDefault().post(gson.fromJson(remoteMessage.getData().get("response"), CircleListResponse.CircleListResponseBody.class));
                        return;
                    }
                    break;
                case "get_location":
                    if (EventBus.getDefault().hasSubscriberForEvent(CircleDetailResponse.class)) {
                        // Parses the string form of the whole data map, not the "response" entry,
                        // into the outer response type, which is posted as is.
                        EventBus.getDefault().post(gson.fromJson(remoteMessage.getData().toString(), CircleDetailResponse.class));
                        return;
                    }
                    break;
                case "get_members":
                    if (EventBus.getDefault().hasSubscriberForEvent(DefaultCircleDetailResponse.class)) {
                        EventBus.getDefault().post(gson.fromJson(remoteMessage.getData().toString(), DefaultCircleDetailResponse.class));
                        return;
                    }
                    break;
                case "reload_members":
                    if (EventBus.getDefault().hasSubscriberForEvent(CircleIdResponse.CircleIdResponseBody.class)) {
                        // Parses the whole data map into the outer wrapper but posts only its
                        // response field, matching the subscriber check on the body type.
                        CircleIdResponse response = gson.fromJson(remoteMessage.getData().toString(), CircleIdResponse.class);
                        EventBus.getDefault().post(response.response);
                        return;
                    }
                    break;
                case "update_location":
                    if (EventBus.getDefault().hasSubscriberForEvent(UserSyncResponse.class)) {
                        EventBus.getDefault().post(gson.fromJson(remoteMessage.getData().toString(), UserSyncResponse.class));
                        return;
                    }
                    break;
                case "create_circle":
                    if (EventBus.getDefault().hasSubscriberForEvent(CircleCreateResponse.CircleCreateResponseBody.class)) {
                        EventBus.getDefault().post(gson.fromJson(remoteMessage.getData().get("response"), CircleCreateResponse.CircleCreateResponseBody.class));
                        return;
                    }
                    break;
                case "join_circle":
                    if (EventBus.getDefault().hasSubscriberForEvent(JoinCircleResponse.JoinCircleResponseBody.class)) {
                        EventBus.getDefault().post(gson.fromJson(remoteMessage.getData().get("response"), JoinCircleResponse.JoinCircleResponseBody.class));
                        return;
                    }
                    break;
                case "reload_circles":
                    if (EventBus.getDefault().hasSubscriberForEvent(ErrorResponse.ErrorResponseBody.class)) {
                        // Same pattern as reload_members: the outer wrapper is parsed and only its
                        // body is posted, matching the ErrorResponseBody check.
                        ErrorResponse response = gson.fromJson(remoteMessage.getData().toString(), ErrorResponse.class);
                        EventBus.getDefault().post(response.response);
                        return;
                    }
                    break;
                case "get_location_history":
                    if (EventBus.getDefault().hasSubscriberForEvent(HistoryResponseBody.class)) {
                        EventBus.getDefault().post(gson.fromJson(remoteMessage.getData().get("response"), HistoryResponseBody.class));
                        return;
                    }
                    break;
                case "get_profile":
                    if (EventBus.getDefault().hasSubscriberForEvent(ProfileResponseBody.class)) {
                        EventBus.getDefault().post(gson.fromJson(remoteMessage.getData().get("response"), ProfileResponseBody.class));
                        return;
                    }
                    break;
                case "set_profile":
                    if (EventBus.getDefault().hasSubscriberForEvent(ProfileUpdateResponseBody.class)) {
                        EventBus.getDefault().post(gson.fromJson(remoteMessage.getData().get("response"), ProfileUpdateResponseBody.class));
                        return;
                    }
                    break;
                case "create_invite_code":
                    if (EventBus.getDefault().hasSubscriberForEvent(InviteCodeResponseBody.class)) {
                        EventBus.getDefault().post(gson.fromJson(remoteMessage.getData().get("response"), InviteCodeResponseBody.class));
                        return;
                    }
                    break;
                case "delete_circle":
                    if (EventBus.getDefault().hasSubscriberForEvent(CircleLeaveResponseBody.class)) {
                        // delete_circle is answered with CircleLeaveResponseBody and leave_circle
                        // with UserStatusResponseBody, so subscribers must register for these
                        // exact classes.
                        EventBus.getDefault().post(gson.fromJson(remoteMessage.getData().get("response"), CircleLeaveResponseBody.class));
                        return;
                    }
                    break;
                case "leave_circle":
                    if (EventBus.getDefault().hasSubscriberForEvent(UserStatusResponseBody.class)) {
                        EventBus.getDefault().post(gson.fromJson(remoteMessage.getData().get("response"), UserStatusResponseBody.class));
                        return;
                    }
                    break;
                case "remove_member":
                    if (EventBus.getDefault().hasSubscriberForEvent(UserInfoResponseBody.class)) {
                        EventBus.getDefault().post(gson.fromJson(remoteMessage.getData().get("response"), UserInfoResponseBody.class));
                        return;
                    }
                    break;
                // just ignoring
                case "send_message":
                    break;
                case "new_message":
                    // Runs whether or not anything subscribes, because the message becomes a
                    // notification rather than an event.
                    NotificationHelper helper = NotificationHelper.getInstance(this);
                    MessageResponseBody response = gson.fromJson(remoteMessage.getData().get("response"), MessageResponseBody.class);
                    MessageEntity messageEntity = new MessageEntity();
                    // Reads the nested from and message objects. If either is missing, the
                    // NullPointerException lands in the catch and no notification is made.
                    messageEntity.userId = response.from.user_id;
                    messageEntity.userName = response.from.name;
                    messageEntity.circleId = response.circle_id;
                    messageEntity.circleName = response.circle_name;
                    messageEntity.text = response.message.text;
                    messageEntity.timestamp = response.timestamp;
                    // MessageNotifier is an inner class of the helper, so it is created through
                    // that helper instance and handed to the helper's executor instead of being
                    // run here.
                    helper.executor.submit(helper.new MessageNotifier(messageEntity));
                    break;
                case "add_device":
                    // Confirms that the token sent by FirebaseIDService was registered. That
                    // service resets this flag to false on every token refresh.
                    SessionManager.getInstance().setDeviceIdAdded(true);
                    // Returns without posting anything, so no subscriber is told.
                    return;
                case "invalid_session":
                    // Cleared before the event is posted, so subscribers already see no session.
                    // The clearing happens even when nobody subscribes.
                    SessionManager.getInstance().clearSession();
                    if (EventBus.getDefault().hasSubscriberForEvent(SimpleResponse.SimpleResponseBody.class)) {
                        EventBus.getDefault().post(gson.fromJson(remoteMessage.getData().get("response"), SimpleResponse.SimpleResponseBody.class));
                        return;
                    }
                    break;
                // Unknown commands fall through and are ignored.
                default:
            }
        } catch (Exception e) {
            // Only printed. The method returns normally, so the message is simply dropped.
            e.printStackTrace();
        }
    }

    @Override
    public final void onSendError(String messageId, Exception e) {
        // Only delegates, so send failures get no app-specific handling.
        super.onSendError(messageId, e);
    }
}
