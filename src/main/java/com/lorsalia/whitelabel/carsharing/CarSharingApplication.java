/*
 * Sets up process-wide services when the app starts: the analytics tracker, the SQLite database
 * exposed through the static database and repository fields, a receiver for connectivity changes,
 * and one font file for four typeface names. When the network comes back, tasks queued in the
 * database are handed to ProxyRestDatabase to send.
 */
package com.lorsalia.whitelabel.carsharing;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lorsalia.whitelabel.carsharing.connectivity.ConnectivityReceiver;
import com.lorsalia.whitelabel.carsharing.db.CarRepository;
import com.lorsalia.whitelabel.carsharing.db.CarSharingDatabase;
import com.lorsalia.whitelabel.carsharing.task.ProxyRestDatabase;
import com.lorsalia.whitelabel.carsharing.util.FontHelper;

public class CarSharingApplication extends Application implements
		ConnectivityReceiver.ConnectivityListener{
	
	
	private ConnectivityReceiver connectivityReceiver;
	Tracker tracker;
	/**
	 * Static so any class can reach the repository without a context; it stays null until onCreate
	 * has run initDatabase.
	 */
	public static CarRepository repository;
	public static CarSharingDatabase database;
		
	private void initTracker(){
		final GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		tracker = analytics.newTracker("UA-XXXXXXXX-X");
		AnalyticsUtil.init(tracker);
	}
	
	private void initDatabase(){
		CarSharingDatabase.DatabaseHelper helper = new CarSharingDatabase.DatabaseHelper(this, "carsharing.db",null);
		SQLiteDatabase db = helper.getWritableDatabase();
		database = new CarSharingDatabase(db);
		repository = database.getRepository();
	}
	
	private void initConnectivityReceiver()
	{
		connectivityReceiver = new ConnectivityReceiver();
		connectivityReceiver.addListener(this);
		registerReceiver(connectivityReceiver,
				new IntentFilter(
						ConnectivityManager.CONNECTIVITY_ACTION));		
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initTracker();
		// Runs before the connectivity receiver is registered, so database and repository are
		// already set by the time onConnected can first fire.
		initDatabase();
		initConnectivityReceiver();
		FontHelper.loadFont(this, "DEFAULT","Lato-Regular.ttf");
	    FontHelper.loadFont(this, "MONOSPACE", "Lato-Regular.ttf");
	    FontHelper.loadFont(this, "SERIF", "Lato-Regular.ttf");
	    FontHelper.loadFont(this, "SANS_SERIF", "Lato-Regular.ttf");
	}


	@Override
	public void onDisconnected(Context context) {
		Log.i("NETWORK STATUS", "network is not available");
		
	}
	
	@Override
	public void onConnected(Context context) {
		Log.i("NETWORK STATUS", "network is available");
		// Exceptions are printed and swallowed so that a failed resend does not escape the
		// broadcast callback.
		try {
			ProxyRestDatabase.sendTasksInDb(context);
		} catch (Exception e) {
			    e.printStackTrace();
			}
		
		
	}
	
	

}
