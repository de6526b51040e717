/*
 * Reports connectivity for a stored Context by asking ConnectivityManager for the active network.
 */
package com.zaltadex.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConsumer
{
	Context _context;
	
	public NetworkConsumer(Context ctx)
	{
		_context = ctx;
	}
	
	public boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network, such as in airplane mode, returns false before the other checks
		// run.
		return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnectedOrConnecting();
	}
}
