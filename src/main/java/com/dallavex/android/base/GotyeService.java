/*
 * Background service that listens for incoming Gotye chat messages and turns each into a system
 * notification which opens SplashActivity when tapped. The listener is registered in onCreate and
 * removed in onDestroy, and onDestroy asks for the service to be started again. Binding is not
 * supported, as onBind returns null.
 */
package com.dallavex.android.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;
import com.dallavex.android.R;
import com.dallavex.android.activity.SplashActivity;

public class GotyeService extends Service
{

	/**
	 * Formats each message as the sender's nickname, a full-width colon and the content; image and
	 * audio messages swap the content for a localized description, while every other type uses the
	 * message text.
	 */
	private GotyeDelegate	mGotyeDelegate	= new GotyeDelegate()
											{
												@Override
												public void onReceiveMessage( GotyeMessage message )
												{
													// A user object is built from the sender's name only
													// so that getUserDetail can supply the nickname
													// shown in the notification.
													GotyeChatTarget target = new GotyeUser( message.getSender().getName() );
													GotyeUser user = GotyeAPI.getInstance().getUserDetail( target, false );
													String nickName = user.getNickname();
													String content = message.getText();
													switch( message.getType() )
													{
													case GotyeMessageTypeImage:
													{
														content = getString( R.string.message_image_desc );
														break;
													}
													case GotyeMessageTypeAudio:
													{
														content = getString( R.string.message_audio_desc );
														break;
													}
													default:
														break;
													}
													showNotification( String.format( "%s：%s", nickName, content ) );
												}
											};

	@Override
	public IBinder onBind( Intent intent )
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		GotyeAPI.getInstance().addListener( mGotyeDelegate );
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		return super.onStartCommand( intent, flags, startId );
	}

	@Override
	public void onDestroy()
	{
		// The listener is removed before the restart request so this instance stops getting
		// messages; the new instance registers its own listener in its onCreate.
		GotyeAPI.getInstance().removeListener( mGotyeDelegate );
		// restart the service so incoming messages keep being received
		Intent intent = new Intent( this, GotyeService.class );
		startService( intent );
		super.onDestroy();
	}

	private void showNotification( String message )
	{
		NotificationManager manager = (NotificationManager)getSystemService( Context.NOTIFICATION_SERVICE );
		NotificationCompat.Builder builder = new NotificationCompat.Builder( this );
		builder.setTicker( message );
		builder.setSmallIcon( R.drawable.ic_notification );
		builder.setWhen( System.currentTimeMillis() );
		builder.setAutoCancel( true );
		builder.setDefaults( Notification.DEFAULT_ALL );
		builder.setContentTitle( getString( R.string.app_name ) );
		builder.setContentText( message );
		// A launcher-style intent with NEW_TASK and RESET_TASK_IF_NEEDED makes a tap bring the
		// app's task forward the way the launcher icon would.
		Intent intent = new Intent( Intent.ACTION_MAIN );
		intent.addCategory( Intent.CATEGORY_LAUNCHER );
		intent.setClass( this, SplashActivity.class );
		intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// contents for every message.
		PendingIntent pendingIntent = PendingIntent.getActivity( this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
		builder.setContentIntent( pendingIntent );
		Notification notification = builder.build();
		// The fixed id 0 makes each new message replace the previous notification instead of
		// adding another.
		manager.notify( 0, notification );
	}

}
