package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.activity.BaseCarsharingActivity;
import com.lorsalia.whitelabel.carsharing.adapter.SessionAdapter;
import com.lorsalia.whitelabel.carsharing.model.colonnine.Session;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.task.colonnine.ChargingViewsTask;

import java.util.ArrayList;

/**
 * Displays existing charging sessions.
 */
public class ListaRicaricheActivity extends BaseCarsharingActivity {

    SessionAdapter adapter;
    ListView listView;
    LoadingDialog progressHelper;
    private SessionListReceiver receiver;
    private ArrayList<Session> sessions;
    private ChargingViewsTask viewsTask;

    /**
     * Builds a fresh adapter on each call, replacing any earlier one.
     */
    private void populateList() {
        adapter = new SessionAdapter(this, sessions);
        listView.setAdapter(adapter);
        // a charge's row opens the charge status
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(ListaRicaricheActivity.this, StatoRicaricaActivity.class));
            }
        });
    }

    /**
     * Shows a loading dialog, then requests the sessions in the TERMINATED state.
     */
    private void loadSessions() {
        progressHelper = new LoadingDialog( this);
        progressHelper.showLoading();
        // A receiver still registered from an earlier load is unregistered before a new pending
        // intent is made.
        if(receiver.isRegistered()) {
            receiver.unregister(this);
        }
        PendingIntent pendingIntent = receiver.getPendingIntent( this);
        viewsTask = new ChargingViewsTask( pendingIntent, this, "TERMINATED");
        viewsTask.execute( pendingIntent);
    }

    private void showLoadError() {
        CustomAlertDialog dialog = new CustomAlertDialog( this);
        Resources resources = getResources();
        String text = resources.getString( R.string.errore_ricerca_lista);
        dialog.setTitle( resources.getString(R.string.alert_error_title));
        dialog.setMessage( text);
        dialog.setIconResources( R.drawable.close_color,
                -1, -1);
        dialog.setWideButtons(true);
        dialog.setPositiveButton(R.string.button_close, new ListaRicaricheDialogListener( this, dialog));
        dialog.show();
        // The loading dialog is closed on the error path as well as on success.
        progressHelper.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setContentView( R.layout.activity_lista_ricariche);
        listView = (ListView) findViewById( R.id.listaricaricheExpandableListView);
        // The receiver must exist before loadSessions, which takes its pending intent.
        receiver = new SessionListReceiver();
        loadSessions();
    }

    @Override
    protected String getScreenName() {
        return "lista ricariche";
    }

    /**
     * A non-static inner class, so it can reach this activity's views and session list.
     */
    private class SessionListReceiver extends AuthorityResponseReceiver {

        @Override
        public void handleResponse(Context context,
                                   Intent intent) {
            // The data extra must be present. An empty list shows the no-results text in place of
            // the list.
            sessions = (ArrayList<Session>) intent.getExtras().getSerializable( "data");
            TextView noResultsTextView = (TextView) findViewById(R.id.listaricariche_empty_text);
            if(sessions.size() == 0){
                noResultsTextView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }else {
                noResultsTextView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                populateList();
            }
            progressHelper.dismiss();
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            showLoadError();
        }
    }

}
