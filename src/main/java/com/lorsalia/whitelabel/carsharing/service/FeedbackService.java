/*
 * Sends the end-of-rental feedback. sendFeedback wraps the Feedback and the PendingIntent in a
 * FeedbackRequestTask and runs it through a LoginInterceptor. The task posts the feedback's JSON
 * to the rental's feedback path, and decodeResponse returns null for any reply. The service is a
 * lazily created singleton that keeps the first context it is given.
 */
package com.lorsalia.whitelabel.carsharing.service;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.whitelabel.carsharing.Feedback;
import com.lorsalia.whitelabel.carsharing.LoginInterceptor;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.task.PostRequestTask;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

/**
 * Servizio per l'invio del feedback di fine noleggio al server
 *
 */
public class FeedbackService extends BaseService {


    protected static FeedbackService instance;
    private RentalAppState session;

	private FeedbackService(Context context) {
		super(context);
		session = RentalAppState.getInstance(context);
	}
	public static FeedbackService getInstance(Context context) {
		if(instance==null){
			instance = new FeedbackService(context);
		}
		return instance;
	}

	/**
	 * Task di richiesta per l'invio al server del feedback
	 * di un noleggio
	 *
	 */
	public class FeedbackRequestTask extends PostRequestTask {


        private Feedback feedback;

        public FeedbackRequestTask(Feedback feedback, PendingIntent pi, Context context) {
            super(pi, context);
            this.feedback = feedback;
        }

        @Override
        public String getBodyParameters() {

            // The body is null when no feedback is given; otherwise the JSON is also written to
            // the debug log.
            String json = null;

            if (feedback != null) {
                DebugLog.debug("CarSharing", feedback.toJsonString());
                json = feedback.toJsonString();
            }

            return json;
        }

        @Override
        public Serializable decodeResponse(JSONObject response) {
            return null;
        }

        @Override
        public Map<String, String> getRequestParameters() {
            return null;
        }

        @Override
        public String getRequestPath() {
            // For rental id 42 this gives "users/self/rentals/42/feedback"; feedback must be
            // non-null here.
            return "users/self/rentals/" + feedback.getRentalId() + "/feedback";
        }

        @Override
        protected void onCancelled() {
            // On cancel, the task's receiver is unregistered when a task agent exists.
            if (taskAgent != null) {
                taskAgent.unregisterReceiver();
            }
        }
	}

	/**
	 * Avvia il task asincrono per l'invio del feedback
	 */
	public void sendFeedback(Feedback feedback, PendingIntent pi) {

        FeedbackRequestTask feedbackRequest = new FeedbackRequestTask(feedback, pi, context);
        // Uses execute rather than the executeWithoutCheck used for charging stations.
        new LoginInterceptor(context).execute(feedbackRequest);
	}
}
