/*
 * Wraps a Google Analytics Tracker as a process-wide singleton that sends screen-view and event
 * hits. init must run before getInstance returns anything but null, and a second init call keeps
 * the first tracker. The public track methods reject a null screen name, category or action with
 * an error log. Otherwise they delegate to private senders, which skip sending and only log when
 * the tracker is null. Every event carries the same fixed label, and getAuthStatus maps the rental
 * state to a small integer code.
 */
package com.lorsalia.whitelabel.carsharing;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.util.Map;

/**
 * The Class AnalyticsUtil.
 */
public class AnalyticsUtil {

    /**
     * May be null when init was given null; trackScreen and sendEvent check for that before
     * sending.
     */
    Tracker tracker;

    /**
     * Set once by init and null until then.
     */
    private static AnalyticsUtil instance;

    private AnalyticsUtil(Tracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Gets the single instance of AnalyticsUtil.
     *
     * @return single instance of AnalyticsUtil
     */
    public static AnalyticsUtil getInstance() {
        // Returns null if init has not run yet, so callers depend on init having been called
        // first.
        return instance;
    }

    private void trackScreen(String screenName) {
        if (tracker != null) {
            tracker.setScreenName(screenName);
            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
            tracker.send(
                    builder.build()
            );
            DebugLog.debug("CarSharing", "[GA] Spedito screen agli analytics: " + screenName);
        } else {
            DebugLog.debug("CarSharing", "[GA] Non spedito screen agli analytics: ");
        }
    }

    public void setUserId(String hashedUserId) {
        DebugLog.debug("CarSharing", hashedUserId);
        // Uses the tracker directly, so it requires init to have received a non-null tracker; the
        // "idCliente" field set here stays on the tracker for hits built afterwards.
        this.tracker.set("idCliente", hashedUserId);
    }

    /**
     * Inits the analytics.
     *
     * @param tracker
     *            the tracker
     */
    public static void init(Tracker tracker) {
        // Only the first call creates the instance; later calls are ignored even when they pass a
        // different tracker.
        if (instance == null) {
            instance = new AnalyticsUtil(tracker);
        }
    }

    /**
     * Track screen view.
     *
     * @param screenName
     *            the screen name
     */
    public void trackScreenView(String screenName) {
        if (screenName != null) {
            trackScreen(screenName);
        } else {
            DebugLog.error("CarSharing", "AnalyticsUtil: tentato di mandare uno screen view malformato");
        }
    }

    /**
     * Track event.
     *
     * @param category
     *            the category
     * @param action
     *            the action
     * @param value
     *            the value
     */
    public void trackEvent(String category, String action, int value) {
        if (category != null && action != null) {
            // The int is boxed to a Long so sendEvent can use null to mean no value; for example,
            // 3 becomes 3L and is set on the hit.
            sendEvent(category, action, Long.valueOf(value));
        } else {
            DebugLog.error("CarSharing", "AnalyticsUtil: tentato di mandare uno evento malformato");
        }
    }

    /**
     * Track event.
     *
     * @param category
     *            the category
     * @param action
     *            the action
     */
    public void trackEvent(String category, String action) {
        if (category != null && action != null) {
            // A null value makes sendEvent build the hit without an event value.
            sendEvent(category, action, null);
        } else {
            DebugLog.error("CarSharing", "AnalyticsUtil: tentato di mandare uno evento malformato");
        }
    }

    private void sendEvent(String category, String action, Long value) {
        if (tracker != null) {
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
            // Every event gets this same label whatever its category or action.
            eventBuilder.setLabel("CorporateCARSHARING");
            eventBuilder.setCategory(category);
            eventBuilder.setAction(action);
            // Only set when a value was given, so the two-argument trackEvent sends hits with no
            // value.
            if (value != null) {
                eventBuilder.setValue(value.longValue());
            }
            Map<String, String> event = eventBuilder.build();

            tracker.send(event);
            DebugLog.debug("CarSharing", "[GA] Spedito evento agli analytics: " + category
                    + " " + action + " " + (value == null ? "" : value));
        } else {
            DebugLog.debug("CarSharing", "[GA] Non spedito evento agli analytics: ");
        }
    }

    /**
     * Gets the auth status.
     *
     * @param store
     *            the store
     * @return the auth status
     */
    public static int getAuthStatus(RentalAppState store) {
        // Pickup is tested first, so if both isPickup and isDropoff are true the result is 2;
        // dropoff alone gives 1 and neither gives 0.
        if (store.isPickup()) {
            return 2;
        } else if (store.isDropoff()) {
            return 1;
        } else {
            return 0;
        }
    }

}
