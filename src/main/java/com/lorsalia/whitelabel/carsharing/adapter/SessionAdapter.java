/*
 * Binds a list of charging sessions to list rows. getView inflates the row layout only when no
 * recycled view is passed in, looks up the row's text views and fills the id, the connector's
 * elapsed time and the request start time from the Session at that position. The view fields are
 * overwritten on every getView call, so they only point into the row bound last. getCount reads
 * the same list that was handed to the ArrayAdapter superclass.
 */
package com.lorsalia.whitelabel.carsharing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.model.colonnine.Session;
import com.lorsalia.whitelabel.carsharing.util.DateUtils;

import java.util.List;

public class SessionAdapter extends ArrayAdapter<Session> {

    private TextView sessionIdView;
    private TextView durationView;
    private TextView costView;
    private TextView costLabelView;
    private TextView periodView;

    private List<Session> sessions;
    private Context context;

    public SessionAdapter(Context context, List<Session> objects) {
        // Resource id 0 is passed because getView inflates its own layout rather than relying on
        // ArrayAdapter's default row creation.
        super(context, 0, objects );
        this.context = context;
        this.sessions = objects;
    }

    @Override
    public int getCount() {
        // Counts the constructor's list directly; a null list throws here.
        return this.sessions.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // attachToRoot is false because the list view attaches the returned row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.lista_ricariche_item, parent, false);
        }

        this.sessionIdView = (TextView) convertView.findViewById(R.id.id_sessione_value);
        this.durationView = (TextView) convertView.findViewById(R.id.durata_value);
        this.periodView = (TextView) convertView.findViewById(R.id.periodo_value);
        this.costView = (TextView) convertView.findViewById(R.id.costo_value);
        this.costLabelView = (TextView) convertView.findViewById(R.id.costo_label);

        Session session = this.sessions.get(position);

        sessionIdView.setText(String.valueOf(session.getSessionId()));
        // Minutes and seconds between connector start and stop, e.g. 125,000 ms apart shows
        // "02:05".
        durationView.setText(DateUtils.formatElapsed(session.getConnectorStartEventTime(), session.getConnectorStopEventTime()));
        // Expects a full ISO-8601 string with milliseconds; shown as day/month/year hour:minute.
        periodView.setText(DateUtils.formatDateTime(session.getRequestStartTime()));

        // Return the completed view to render on screen
        return convertView;
    }
}
