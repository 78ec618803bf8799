/*
 * Promotes a service to the foreground with notification id 1 and the connected-device type,
 * through the API 29 overload that takes a service type.
 */
package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/** Calls that need Android 10 (API 29). */
public final class Api29Calls {
    public static void startForeground(Service service, Notification notification) {
        // The id must be non-zero for startForeground, and reusing 1 means each call replaces the
        // same notification.
        service.startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
    }
}
