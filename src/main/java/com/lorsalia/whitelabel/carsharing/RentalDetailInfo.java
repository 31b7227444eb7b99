package com.lorsalia.whitelabel.carsharing;

import com.lorsalia.whitelabel.carsharing.util.DateUtils;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Summary of one rental from noleggio/{id}/dettaglio: start date (ISO), distance in metres,
 * duration in milliseconds and the CO2 saved in kg, with the texts the rental detail tab shows.
 * The keys are those of RentalDetail.
 */
public class RentalDetailInfo implements Serializable {

    private String startDate;
    private Long distance;
    private Long duration;
    private Double co2Saved;

    public RentalDetailInfo(JSONObject data) throws JSONException {
        this.startDate = data.isNull("startDate") ? null : data.getString("startDate");
        this.distance = data.has("distance") && !data.isNull("distance") ? data.getLong("distance") : null;
        this.duration = data.has("duration") && !data.isNull("duration") ? data.getLong("duration") : null;
        this.co2Saved = data.has("savedCO2") && !data.isNull("savedCO2") ? data.getDouble("savedCO2") : null;
    }

    /**
     * Null when the server sent no CO2 value.
     */
    public Double getCo2Saved() {
        return co2Saved;
    }

    public String getCo2SavedText() {
        return co2Saved == null ? "" : String.format("%.1f", co2Saved) + " kg";
    }

    public String getFormattedStartDate() {
        if (startDate == null) {
            return "";
        }
        try {
            return DateUtils.formatDateTime(startDate);
        } catch (IllegalArgumentException e) {
            DebugLog.error("***", e.getMessage());
            return startDate;
        }
    }

    public String getFormattedDistance() {
        return distance == null ? "" : String.format("%.1f", distance / 1000f) + " km";
    }

    public String getFormattedDuration() {
        return duration == null ? "" : DateUtils.formatDuration(duration).trim();
    }
}
