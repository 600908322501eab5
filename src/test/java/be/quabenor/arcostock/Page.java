/*
 * Starts MainActivity as Android would and drives ZebraPrint as the page's JavaScript would.
 * appeler posts a JSON message to the androidBridge interface, then idles the main looper until
 * the WebView evaluates a reply with the same callbackId.
 */
package be.quabenor.arcostock;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** The app's page: starts the app as Android does and calls ZebraPrint as Capacitor's JavaScript does. */
class Page {
    final MainActivity activity;
    final WebView webView;
    private int appels;

    Page() {
        PackageInfo webViewInstalle = new PackageInfo();
        webViewInstalle.packageName = "com.google.android.webview";
        webViewInstalle.versionName = "130.0.6723.102";
        ShadowWebView.setCurrentWebViewPackage(webViewInstalle);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.getBridge().getWebView();
    }

    /** Posts the call to the bridge and returns the reply that Capacitor evaluates in the WebView. */
    JSObject appeler(String methode, JSObject options) throws Exception {
        // The counter keeps each callbackId unique within a Page, so a reply to an earlier call
        // never matches this one.
        String id = "appel" + ++appels;
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(new JSObject()
                .put("callbackId", id).put("pluginId", "ZebraPrint").put("methodName", methode).put("options", options).toString());
        // Up to 1500 passes 10 ms apart, about 15 s in all; each pass runs pending main-looper
        // tasks so that a reply posted there gets evaluated.
        for (int essais = 0; essais < 1500; essais++, Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null && js.contains("\"callbackId\":\"" + id + "\"")) {
                // Keeps the JSON argument found between the first ( and the last ) of the
                // evaluated call.
                return new JSObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
            }
        }
        throw new AssertionError("no reply to " + methode);
    }
}
