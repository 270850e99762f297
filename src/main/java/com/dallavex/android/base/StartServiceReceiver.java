/*
 * Starts GotyeService on every broadcast it receives, whatever the action, so the message listener
 * keeps running.
 */
package com.dallavex.android.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartServiceReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive( Context context, Intent intent )
	{
		Intent service = new Intent( context, GotyeService.class );
		context.startService( service );
	}

}
