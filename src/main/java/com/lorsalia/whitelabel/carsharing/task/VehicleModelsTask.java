/*
 * Loads the vehicle model catalogue from vehicle_models through GetRequestTask and maps each
 * element of the reply's "data" array to a VehicleModel with Gson. The optional LoginInterceptor
 * is handed to the base class and, if the task is cancelled, asked to unregister its receiver.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.whitelabel.carsharing.LoginInterceptor;
import com.google.gson.Gson;

import com.lorsalia.whitelabel.carsharing.model.VehicleModel;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleModelsTask extends GetRequestTask {

    /**
     * Passes null intent and context and leaves taskAgent null.
     */
    protected VehicleModelsTask() {
        super(null, null);
    }

    public VehicleModelsTask(final PendingIntent pendingResult, final Context context, final LoginInterceptor taskAgent) {
        super(pendingResult, context, taskAgent);
    }

    @Override
    public Map<String, String> getRequestParameters() {
        return null;
    }

    @Override
    public String getRequestPath() {
        return "vehicle_models";
    }
    
    /**
     * After cancel AsyncTask calls this instead of onPostExecute, so no result intent and no
     * TASK_COMPLETED broadcast is sent; only the receiver is unregistered.
     */
    @Override
    protected void onCancelled()
    {
    	if(taskAgent != null)
    		taskAgent.unregisterReceiver();
    }
    

    @Override
    public Serializable decodeResponse(JSONObject json) {
        JSONArray data = null;
        List<VehicleModel> vehicleModels = new ArrayList<VehicleModel>();

        try{
            // A missing "data" is logged and an empty list is returned; each element is turned
            // back into a JSON string for Gson.
            data = (JSONArray)json.get("data");
            for(int i=0; i<data.length(); i++){
                VehicleModel model = new Gson().fromJson(data.get(i).toString(), VehicleModel.class);
                vehicleModels.add(model);
            }
        } catch(JSONException e){
            DebugLog.error("***", e.getMessage());
        }

        return (Serializable) vehicleModels;
    }
}
