package com.valradex.media.knockdown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered in the manifest for connectivity changes. It passes each change on to the game as a
 * "NetworkReceiverBroadcast" whose "net_status" extra tells whether a network is connected.
 */
public class NetworkReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
		
		Intent gameIntent = new Intent("NetworkReceiverBroadcast");
		gameIntent.putExtra("net_status", isConnected ? "connected" : "disconnected");
		context.sendBroadcast(gameIntent);
	}
}
