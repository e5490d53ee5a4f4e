package tools.app.autoearpickupcall.broadcast;

import android.service.notification.NotificationListenerService;

/**
 * Notification listener whose granted access lets the call screen reach the telecom media session.
 */
public class ServiceDemo extends NotificationListenerService {
}
