/*
 * Shows one ModelloFiat passed in the "modello" extra: its name, a side image loaded
 * asynchronously, and one inflated title and description block per detail entry. The discover
 * button tracks an analytics event and opens the model's details URL with an ACTION_VIEW intent.
 * Any exception is logged rather than passed on.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.BitmapLoadTask;
import com.lorsalia.whitelabel.carsharing.model.ModelloFiat;
import com.lorsalia.whitelabel.carsharing.model.ModelloFiat.DettaglioFiat;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

public class FiatWorldDetailActivity extends BaseCarsharingActivity {

	private ModelloFiat model;

	private View createDetailView(DettaglioFiat dettaglio) {
		// ottiene un inflater, quindi crea una vista inflando il layout
		// apposito
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent; the LinearLayout supplies layout params when addView adds it.
		View successView = inflater.inflate(R.layout.fiat_world_dettaglio,
				null);
		TextView titolo = (TextView) successView.findViewById(R.id.titolo);
		titolo.setText(dettaglio.getTitolo());

		TextView descrizione = (TextView) successView
				.findViewById(R.id.descrizione);
		descrizione.setText(dettaglio.getDescrizione());

		return successView;
	}

	private void populateViews() {
		TextView nome = (TextView) findViewById(R.id.fiat_world_detail_nome);
		nome.setText(model.getNome());

		ImageView backgorund = (ImageView) findViewById(R.id.fiat_world_detail_image);
		new BitmapLoadTask(backgorund).execute(model.getUrlIconaSide());

		// contiene il blocco informazioni
		LinearLayout testiDettaglio = (LinearLayout) findViewById(R.id.fiat_world_testi_dettaglio);
		// Blocks are appended in list order; an empty list leaves the container empty.
		for (DettaglioFiat dt : model.getDettaglio()) {
			testiDettaglio.addView(createDetailView(dt));
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fiat_world_detail);
		// Clears the activity title, leaving the name view to show the model name.
		setTitle(null);

		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);

		// populateViews reads model straight away, so the starting intent must carry "modello".
		model = (ModelloFiat) getIntent().getSerializableExtra("modello");

		populateViews();
	}

	public void onDiscoverMoreButtonClick(View anchor) {
		// The event label is "discover_" plus the model name, so a model named X gives discover_X.
		AnalyticsUtil.getInstance().trackEvent("fiatWorld",
				"discover_" + model.getNome());
		// Any exception from parsing or starting the view intent, such as no app to handle the
		// URL, is only logged.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(model
					.getUrlDettagli())));
		} catch (Exception ex) {
			DebugLog.error("***", ex.getMessage());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected String getScreenName() {
		return "DO_NOT_TRACK_SCREEN";
	}
}
