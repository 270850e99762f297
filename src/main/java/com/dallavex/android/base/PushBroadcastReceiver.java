/*
 * Receives JPush broadcasts and dispatches on the intent action: registration does nothing, a
 * notification received while the app is in the foreground is removed from the status bar and
 * shown as a dialog instead, and an opened notification launches SplashActivity with its extras
 * and passes them to the top activity. Any other action is ignored.
 */
package com.dallavex.android.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.dallavex.android.R;
import com.dallavex.android.activity.ActivityHelper;
import com.dallavex.android.activity.SplashActivity;
import com.dallavex.android.util.AppUtils;

public class PushBroadcastReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive( Context context, Intent intent )
	{
		Bundle bundle = intent.getExtras();
		if( JPushInterface.ACTION_REGISTRATION_ID.equals( intent.getAction() ) )
		{
			registration( context, bundle );
		}
		else if( JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals( intent.getAction() ) )
		{
			receivedNotification( context, bundle );
		}
		else if( JPushInterface.ACTION_NOTIFICATION_OPENED.equals( intent.getAction() ) )
		{
			openedNotification( context, bundle );
		}
	}

	private void registration( Context context, Bundle bundle )
	{
	}

	private void receivedNotification( Context context, Bundle bundle )
	{
		if( AppUtils.isAppOnForeground( context ) )
		{
			// The notification id from the bundle is used to clear the system notification, so the
			// user sees only the dialog.
			int notificationId = bundle.getInt( JPushInterface.EXTRA_NOTIFICATION_ID );
			JPushInterface.clearNotificationById( context, notificationId );
			String alert = bundle.getString( JPushInterface.EXTRA_ALERT );
			String extras = bundle.getString( JPushInterface.EXTRA_EXTRA );
			showNotificationDialog( alert, extras );
		}
	}

	private void showNotificationDialog( String alert, final String extras )
	{
		// The dialog needs an Activity context, so it is built on whatever ActivityHelper reports
		// as the top activity, and that same activity receives the extras through skipPush when
		// the see button is tapped.
		final Activity topActivity = ActivityHelper.getTopActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder( topActivity );
		builder.setMessage( alert );
		builder.setPositiveButton( R.string.see, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				ActivityHelper.skipPush( topActivity, extras );
			}
		} );
		// A null listener means cancel only dismisses the dialog.
		builder.setNegativeButton( R.string.cancel, null );
		builder.create().show();
	}

	private void openedNotification( Context context, Bundle bundle )
	{
		String extras = bundle.getString( JPushInterface.EXTRA_EXTRA );
		Intent intent = new Intent( Intent.ACTION_MAIN );
		intent.addCategory( Intent.CATEGORY_LAUNCHER );
		intent.setClass( context, SplashActivity.class );
		// NEW_TASK is required because the activity is started from a receiver context rather than
		// from an activity.
		intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		intent.addFlags( Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
		intent.putExtra( "notification", extras );
		context.startActivity( intent );

		// Besides the launch, the extras are also handed straight to the current top activity
		// through skipPush.
		Activity topActivity = ActivityHelper.getTopActivity();
		ActivityHelper.skipPush( topActivity, extras );
	}

}
