/*
 * Broadcast receiver that reads the incoming action and does nothing with it.
 */
package com.jalnotor.street3d.ui.service.localtion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@Deprecated
public class LocalReceiver extends BroadcastReceiver {

	private Context context;


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
	}

}
