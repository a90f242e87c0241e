/*
 * Runs the messaging service under Robolectric. Incoming messages should become a notification
 * only when they carry the chat SDK's marker, and a new token should end up stored.
 */
package io.swar.alap.Services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YourFirebaseMessagingServiceTest {
  private final YourFirebaseMessagingService service =
      Robolectric.setupService(YourFirebaseMessagingService.class);

  @Test
  public void freshchatPushIsNotifiedAndOthersAreDropped() {
    // This message has no "source" marker, so nothing is posted for it; the count below is one.
    service.onMessageReceived(new RemoteMessage.Builder("shop@fcm").addData("body", "Sale").build());
    service.onMessageReceived(new RemoteMessage.Builder("chat@fcm")
        .addData("source", "freshchat").addData("title", "Support").addData("body", "Hello").build());

    List<Notification> posted = shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications();
    assertEquals(1, posted.size());
    // The notification text is the message's "body" entry.
    assertEquals("Hello", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
  }

  @Test
  public void refreshedTokenIsHandedToFreshchat() {
    service.onNewToken("token-1");
    // Read from the preferences file "freshchat" under "push_token", where the chat SDK keeps the
    // token.
    assertEquals("token-1", service.getSharedPreferences("freshchat", Context.MODE_PRIVATE).getString("push_token", null));
  }
}
