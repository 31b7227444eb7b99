package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorsalia.whitelabel.carsharing.CarSharingApplication;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.db.CarRepository;
import com.lorsalia.whitelabel.carsharing.model.BookingDetails;
import com.lorsalia.whitelabel.carsharing.model.RentalDetail;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.webservice.AuthManager;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Offline layer in front of the REST calls. Online, a task runs as usual; offline, its method,
 * path, body and parameters are queued in the database under a key (PICKUP_BT, DROPOFF_BT, ...)
 * and sent again by sendTasksInDb when the network comes back. It also keeps the last booking
 * list, booking detail and rental detail responses so those screens can be filled offline.
 */
public class ProxyRestDatabase {

    /**
     * The context the "offline data sent" toast is shown with.
     */
    public static Context myContext;

    private static boolean sending = false;

    private static CarRepository repository() {
        return CarSharingApplication.repository;
    }

    public static void saveOrExecute(AuthenticatedRequestTask task, Context context, String key) {
        if (RentalAppState.isNetworkAvailable(context)) {
            task.doExecute();
        } else {
            DebugLog.debug("CarSharing", "Offline: salvo il task " + key);
            saveTask(key, task.getHttpMethod(), task.getRequestPath(), task.getBodyParameters(), task.getRequestParameters());
        }
    }

    public static void saveOrExecute(RequestTask task, Context context, String key, PendingIntent pendingIntent) {
        if (RentalAppState.isNetworkAvailable(context)) {
            task.execute(pendingIntent);
        } else {
            DebugLog.debug("CarSharing", "Offline: salvo il task " + key);
            if (task instanceof PostRequestTask) {
                PostRequestTask postTask = (PostRequestTask) task;
                saveTask(key, HttpMethod.POST, postTask.getRequestPath(), postTask.getBodyParameters(), postTask.getRequestParameters());
            } else if (task instanceof GetRequestTask) {
                saveTask(key, HttpMethod.GET, task.getRequestPath(), null, ((GetRequestTask) task).getRequestParameters());
            }
        }
    }

    private static void saveTask(String key, HttpMethod method, String path, String body, Map<String, String> params) {
        String paramsJson = params == null ? null : new JSONObject(params).toString();
        repository().saveTask(key, method.name(), path, body, paramsJson);
    }

    /**
     * Keeps the last response stored under key (BOOKING_LIST, BOOKING_DETAIL, RENTAL_DETAIL).
     */
    public static void saveResponse(Context context, JSONObject response, String key) {
        if (response == null) {
            return;
        }
        try {
            repository().saveResponse(key, response.toString());
        } catch (Exception e) {
            DebugLog.error("***", e.getMessage());
        }
    }

    /**
     * The open bookings from the last BOOKING_LIST response; empty when none was kept.
     */
    public static List<BookingDetails> fillBookingListOffline(Context context) {
        List<BookingDetails> bookings = new ArrayList<>();
        try {
            String json = repository().getResponse("BOOKING_LIST");
            if (json != null) {
                JSONObject response = new JSONObject(json);
                if (response.has("data")) {
                    Type type = new TypeToken<ArrayList<BookingDetails>>() {
                    }.getType();
                    List<BookingDetails> stored = new Gson().fromJson(response.get("data").toString(), type);
                    if (stored != null) {
                        bookings = stored;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.error("***", e.getMessage());
        }
        return bookings;
    }

    /**
     * The rental of the last RENTAL_DETAIL response, or null when none was kept.
     */
    public static RentalDetail getRentalDetailOffline(Context context) {
        try {
            String json = repository().getResponse("RENTAL_DETAIL");
            if (json != null) {
                return new Gson().fromJson(json, RentalDetail.class);
            }
        } catch (Exception e) {
            DebugLog.error("***", e.getMessage());
        }
        return null;
    }

    /**
     * Sends the queued requests in the order they were made, off the main thread. A request the
     * server answered is removed from the queue; a connection failure stops the run and keeps the
     * rest for the next reconnection. Once something was sent, a toast tells the user.
     */
    public static void sendTasksInDb(Context context) {
        final Context appContext = context.getApplicationContext();
        synchronized (ProxyRestDatabase.class) {
            if (sending || repository() == null) {
                return;
            }
            sending = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int sent = 0;
                try {
                    AuthManager authManager = AuthManager.getInstance(appContext);
                    // Without a session the queued calls cannot be authorized; they wait for the
                    // next login.
                    if (authManager.getToken().isTokenMissing()) {
                        return;
                    }
                    for (CarRepository.StoredTask stored : repository().getTasks()) {
                        JSONObject response = authManager.execute(HttpMethod.valueOf(stored.method), stored.path,
                                stored.body, toMap(stored.params));
                        if (response == null) {
                            break;
                        }
                        DebugLog.debug("CarSharing", "Inviato task offline " + stored.key + ": " + response);
                        repository().deleteTask(stored.id);
                        sent++;
                    }
                } catch (Exception e) {
                    DebugLog.error("***", e.getMessage());
                } finally {
                    synchronized (ProxyRestDatabase.class) {
                        sending = false;
                    }
                    if (sent > 0) {
                        myContext = appContext;
                        new Handler(Looper.getMainLooper()).post(new OfflineSentToast());
                    }
                }
            }
        }).start();
    }

    private static Map<String, String> toMap(String paramsJson) throws Exception {
        if (paramsJson == null) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        JSONObject json = new JSONObject(paramsJson);
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, json.getString(key));
        }
        return params;
    }
}
