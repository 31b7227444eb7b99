/*
 * Reads the user's unread billing notifications and marks single notifications as read.
 * fetchNotifications stores a new LoginInterceptor in the inherited loginInterceptor field and
 * runs a FetchNotificationsTask through it; that task turns each element of the reply's data array
 * into a NotificationItem. markNotificationRead calls execute directly on a MarkReadTask, which
 * PUTs {"value":true} to that notification's isRead path. This class has no getInstance, so
 * callers build it with the constructor.
 */
package com.lorsalia.whitelabel.carsharing.service;

import android.app.PendingIntent;
import android.content.Context;

import com.google.gson.Gson;

import com.lorsalia.whitelabel.carsharing.LoginInterceptor;
import com.lorsalia.whitelabel.carsharing.model.NotificationItem;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;
import com.lorsalia.whitelabel.carsharing.task.AuthenticatedRequestTask;
import com.lorsalia.whitelabel.carsharing.task.GetRequestTask;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends BaseService {
    public NotificationService(Context context) {
        super(context);
    }

    /**
     * isPlanned becomes the task's pastDue flag: true asks for PAST_DUE_BILL notifications, false
     * for INSOLVENT ones.
     */
    public void fetchNotifications(PendingIntent feedback, boolean isPlanned) {
        FetchNotificationsTask task = new FetchNotificationsTask( feedback, context, isPlanned);
        DebugLog.debug("CarSharing", task.toString());

        // Each call replaces the interceptor stored by the previous call.
        loginInterceptor = new LoginInterceptor(context);
        loginInterceptor.execute(task);
    }

    public void markNotificationRead(PendingIntent feedback, long idNotification){
        MarkReadTask task = new MarkReadTask( feedback, context, idNotification);
        DebugLog.debug("CarSharing", task.toString());
        // Runs without an interceptor, passing feedback to execute.
        task.execute(feedback);
    }

    public class FetchNotificationsTask extends GetRequestTask {

        private boolean pastDue;

        public FetchNotificationsTask(PendingIntent feedback, Context context, boolean pastDue) {
            super(feedback,context);
            this.pastDue = pastDue;
        }

        @Override
        protected void onCancelled() {
            if(taskAgent!=null)
                taskAgent.unregisterReceiver();
        }

        @Override
        public Map<String, String> getRequestParameters() {
            return null;
        }

        @Override
        public String getRequestPath() {
            // Both queries filter to unread items and differ only in type, for example
            // type==PAST_DUE_BILL when pastDue is true.
            if(pastDue) {
                return "users/self/notifications?query=type==PAST_DUE_BILL&isRead==false";
            }else{
                return "users/self/notifications?query=type==INSOLVENT&isRead==false";
            }
        }

        /**
         * Gson parses each array element on its own. A missing data key or a failing element ends
         * the loop, and the items parsed so far are still returned, possibly none.
         */
        @Override
        public Serializable decodeResponse(JSONObject holder) {
            List<NotificationItem> retVal = new ArrayList<>();
            try {
                JSONArray array = (JSONArray) holder.get("data");
                for (int i = 0; i < array.length(); i++) {
                    retVal.add(
                            new Gson()
                                    .fromJson(array.get(i).toString(), NotificationItem.class));
                }
            } catch (JSONException e) {
                DebugLog.error("***", e.getMessage());
            }
            // The list is an ArrayList, which is Serializable, so the cast holds.
            return (Serializable) retVal;
        }
    }

    /**
     * Sends a PUT to the notification's isRead path with the JSON body {"value":true}.
     */
    public class MarkReadTask extends AuthenticatedRequestTask {

        /**
         * Put into the path; for example, 15 gives users/self/notifications/15/isRead.
         */
        long idNotification;

        public MarkReadTask(PendingIntent feedback, Context context, long idNotification) {
            super(feedback,context);
            this.idNotification = idNotification;
        }

        /**
         * This task is not run through an interceptor, so it leaves the one left by the last
         * fetchNotifications on this service alone and uses the base cancellation.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected HttpMethod getHttpMethod() {
            // A PUT, unlike the GET and POST tasks elsewhere in these services.
            return HttpMethod.PUT;
        }

        @Override
        public Serializable decodeResponse(JSONObject holder) {
            return null;
        }

        @Override
        public Map<String, String> getRequestParameters() {
            return null;
        }

        @Override
        public String getRequestPath() {
            return "users/self/notifications/" + idNotification + "/isRead";
        }

        @Override
        public String getBodyParameters()
        {
            final HashMap<String, Object> params = new HashMap<>();
            params.put("value", true);
            return new JSONObject(params).toString();
        }

        /**
         * Returns false from the base class's hasToManageStato hook, as PushRegistrationTask does.
         */
        @Override
        protected boolean hasToManageStato() {
            return false;
        }
    }

}
