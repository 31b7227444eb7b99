/*
 * Fetches a list of ModelloFiat through FiatWorldTask and shows it in a grid, each cell holding a
 * name and an icon loaded asynchronously. loadModels starts the task with a ModelsReceiver pending
 * intent. When the response arrives, the receiver stores the list in models and sets a new
 * ModelAdapter on the grid. The item click listener is attached in onCreate before any data
 * exists.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.BitmapLoadTask;
import com.lorsalia.whitelabel.carsharing.model.ModelloFiat;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.task.FiatWorldTask;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class FiatWorldActivity extends BaseCarsharingActivity {

	private GridView gridView;
	/**
	 * Null until ModelsReceiver handles a response, then replaced by each response.
	 */
	public ArrayList<ModelloFiat> models;

	private void loadModels() {
		AuthorityResponseReceiver receiver = new ModelsReceiver(R.string.alert_error_title, R.string.alert_error_text, null);
		// The screen tracker is attached as the receiver's listener before its pending intent is
		// created.
		receiver.setListener(getScreenTracker());
		PendingIntent pendingIntent = receiver.getPendingIntent(this);

		new FiatWorldTask(pendingIntent, this).doExecute();
	}

	private void showModels() {
		gridView.setAdapter(new ModelAdapter(this, R.layout.fiat_world_item, models));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fiat_world);
		
		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		
		gridView = (GridView)findViewById(R.id.thumbGrid);
		gridView.setOnItemClickListener(new FiatWorldItemClickListener(this,
				this));

		loadModels();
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

	private class ModelAdapter extends BaseAdapter {
		private Context context;
		private List<ModelloFiat> items;
		private int itemLayout;
		/**
		 * One cached view per position, sized from the list at construction; convertView is never
		 * used.
		 */
		private View[] itemViews;

		public ModelAdapter(Context context, int layout,
				List<ModelloFiat> items) {
			this.context = context;
			itemLayout = layout;
			this.items = items;
			// The list must be non-null here, since the cache is sized from items.size().
			itemViews = new View[items.size()];
		}

		@Override
		public int getCount() {
			return (items != null) ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The first request for a position inflates and fills the view, and later requests
			// return the cached one. Each icon download therefore starts once per adapter.
			if (itemViews[position] == null) {
				// Recupera l'inflater dell'activity
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				// crea la view dell'item dal layout
				View listItemView = inflater.inflate(itemLayout, parent, false);

				// recupera riferimento immagine
				ImageView imageView = (ImageView) listItemView
						.findViewById(R.id.fiat_world_item_icona);
				// recupera riferimento titolo
				TextView textView = (TextView) listItemView
						.findViewById(R.id.fiat_world_item_nome);

				// recupera automobile alla posizione corretta
				ModelloFiat modelloFiat = (ModelloFiat) getItem(position);

				// aggiorna l'immagine con un task asincrono per ogni item
				new BitmapLoadTask(imageView).execute(modelloFiat.getUrlIconaFront());

				// aggiorna label
				textView.setText(modelloFiat.getNome());

				// imposta layout risultante come valore di array
				itemViews[position] = listItemView;
			} else if (itemViews[position] != null) {
				// restituisce la view gia' creata
				return itemViews[position];
			}
			return itemViews[position];
		}
	}

	class ModelsReceiver extends SimpleDialogReceiver {

		public ModelsReceiver(int titleId, int messageId,
				View.OnClickListener listener) {
			super(titleId, messageId, listener);
		}

		@Override
		public void handleResponse(Context context, Intent intent) {
			// The "data" extra must be a serializable ArrayList of ModelloFiat; it replaces models
			// before the grid is rebuilt.
			models = (ArrayList<ModelloFiat>) intent.getSerializableExtra("data");
			DebugLog.debug("CarSharing", "Numero modelli ricevuti: " + models.size());
			// Every response creates a new adapter with an empty view cache, so all icons load
			// again.
			showModels();
		}

	}

	@Override
	protected String getScreenName() {
		// Name reported for screen tracking.
		return "fiatWorld";
	}
}
