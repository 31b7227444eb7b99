/*
 * Sends a minor issue report for a rental. submitMinorIssue creates a SubmitMinorIssueTask and
 * runs it through a new LoginInterceptor's execute. The task posts the issue's JSON to that
 * rental's minor_issues path and decodes nothing from the reply.
 */
package com.lorsalia.whitelabel.carsharing.service;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.whitelabel.carsharing.LoginInterceptor;
import com.lorsalia.whitelabel.carsharing.model.MinorIssue;
import com.lorsalia.whitelabel.carsharing.task.PostRequestTask;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MinorIssueService extends BaseService {
    protected static MinorIssueService instance = null;

    public MinorIssueService(Context context) {
        super(context);
    }

    /**
     * Lazily created on the first call; later calls reuse it and ignore their Context.
     */
    public static MinorIssueService getInstance(Context context) {
        if (instance == null)
            instance = new MinorIssueService(context);
        return instance;
    }

    public void submitMinorIssue(MinorIssue minorIssue, PendingIntent feedback){
        SubmitMinorIssueTask task = new SubmitMinorIssueTask( minorIssue, feedback, context);
        LoginInterceptor loginInterceptor = new LoginInterceptor(context);
        loginInterceptor.execute(task);
    }

    public class SubmitMinorIssueTask extends PostRequestTask {

        private MinorIssue issue;

        public SubmitMinorIssueTask(MinorIssue issue, PendingIntent feedback, Context context) {
            super(feedback,context);
            this.issue = issue;
        }

        @Override
        protected void onCancelled() {
            if(taskAgent!=null)
                taskAgent.unregisterReceiver();
        }

        @Override
        public Serializable decodeResponse(JSONObject holder) {
            return null;
        }

        @Override
        public String getRequestPath() {
            // The rental id goes into the path; for example, id 7 gives
            // users/self/rentals/7/minor_issues. Unlike getBodyParameters, this method
            // dereferences issue without a null check.
            return "users/self/rentals/" + issue.getRentalId() + "/minor_issues";
        }

        @Override
        public Map<String, String> getRequestParameters() {
            // An empty map rather than null, so no query parameters are added.
            return new HashMap<>();
        }

        @Override
        public String getBodyParameters() {
            // A null issue gives a null body; otherwise the same JSON text that is logged becomes
            // the body.
            String params = null;
            if(issue!=null) {
                DebugLog.debug("CarSharing", issue.toJSONString());
                params = issue.toJSONString();
            }
            return params;
        }
    }
}
