/*
 * Builds the contact and web screens under Robolectric and checks what each shows; the web test
 * also drives a load error through the screen's WebViewClient.
 */
package io.swar.alap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

  private static android.view.View content(android.app.Activity activity) {
    // The first child of the content frame, which is the view the activity set as its content.
    return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
  }

  @Test
  public void contactScreenShowsTheChatLayout() {
    ContactUs activity = Robolectric.buildActivity(ContactUs.class).setup().get();
    // Compares classes, because inflating chat_layout yields a view of its root's class.
    assertEquals(activity.getLayoutInflater().inflate(R.layout.chat_layout, null).getClass(),
        content(activity).getClass());
  }

  @Test
  public void webScreenLoadsTheUrlAndToastsLoadErrors() {
    String url = "https://swar.io/help";
    WebInstance activity =
        Robolectric.buildActivity(WebInstance.class, new Intent().putExtra("url", url)).setup().get();
    WebView webView = (WebView) content(activity);
    assertEquals(url, shadowOf(webView).getLastLoadedUrl());

    // A proxy that answers each call with the page's Uri.
    WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> Uri.parse(url));
    WebResourceError error = new WebResourceError() {
      @Override
      public int getErrorCode() {
        return -2;
      }

      @Override
      public CharSequence getDescription() {
        return "net::ERR_NAME_NOT_RESOLVED";
      }
    };
    // Reports the failure to the client the screen installed, as a failed load would, and expects
    // the error's description as the latest toast.
    shadowOf(webView).getWebViewClient().onReceivedError(webView, request, error);
    assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
  }
}
