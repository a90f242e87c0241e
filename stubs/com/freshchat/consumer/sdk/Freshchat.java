/*
 * Stand-in for Freshchat's Android SDK (com.freshchat.consumer.sdk), which no registry here
 * serves: only the members that YourFirebaseMessagingService calls.
 * A push is Freshchat's when its data holds the marker entry "source" = "freshchat"; its "title"
 * and "body" entries are the chat message, shown as a notification on the channel "freshchat".
 * The push token is kept in the SharedPreferences "freshchat" under "push_token".
 */
package com.freshchat.consumer.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class Freshchat {
    private static final String CHANNEL = "freshchat";

    private final Context context;

    private Freshchat(Context context) {
        this.context = context;
    }

    public static Freshchat getInstance(Context context) {
        return new Freshchat(context.getApplicationContext());
    }

    public static boolean isFreshchatNotification(RemoteMessage message) {
        return "freshchat".equals(message.getData().get("source"));
    }

    public static void handleFcmMessage(Context context, RemoteMessage message) {
        Map<String, String> data = message.getData();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL, "Chat", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        manager.notify(CHANNEL, 0, builder
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("body"))
                .setAutoCancel(true)
                .build());
    }

    public void setPushRegistrationToken(String token) {
        context.getSharedPreferences(CHANNEL, Context.MODE_PRIVATE)
                .edit().putString("push_token", token).apply();
    }
}
