/*
 * Shows the offline_dati_inviati string as a short toast via ProxyRestDatabase.myContext, so post
 * it to the main thread.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.widget.Toast;

final class OfflineSentToast implements Runnable {
 @Override
			public void run() {
				Toast.makeText(ProxyRestDatabase.myContext,com.lorsalia.eppy.carsharing.R.string.offline_dati_inviati,Toast.LENGTH_SHORT).show();
			}
		};
