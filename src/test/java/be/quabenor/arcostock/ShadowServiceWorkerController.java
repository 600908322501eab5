/*
 * Robolectric shadow that makes ServiceWorkerController.getInstance return a controller whose
 * settings are null and whose client setter does nothing, so code that hands it a client can run
 * in tests.
 */
package be.quabenor.arcostock;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric has no ServiceWorkerController; the bridge only hands it a client. */
@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {
    @Implementation
    protected static ServiceWorkerController getInstance() {
        // A new controller on every call; nothing is kept between calls.
        return new ServiceWorkerController() {
            public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }
            public void setServiceWorkerClient(ServiceWorkerClient client) { }
        };
    }
}
