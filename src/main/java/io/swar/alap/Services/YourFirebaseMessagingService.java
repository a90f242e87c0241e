/*
 * Routes Firebase Cloud Messaging events to the Freshchat SDK. Incoming messages that Freshchat
 * identifies as its own are handed to it, and each refreshed push token is registered with
 * Freshchat.
 */
package io.swar.alap.Services;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class YourFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages not recognized as Freshchat notifications are dropped.
        if (Freshchat.isFreshchatNotification(remoteMessage)) {
            Freshchat.getInstance(this);
            Freshchat.handleFcmMessage(getApplicationContext(), remoteMessage);
        }
    }

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);

        Freshchat.getInstance(this).setPushRegistrationToken(refreshedToken);
    }
}
