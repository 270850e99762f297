/*
 * Application subclass that serves as a process-wide registry of manager objects and runs start-up
 * work. The constructor records the single instance in a static field and creates the map;
 * onCreate then configures JPush notifications, creates each manager keyed by its simple class
 * name, calls onInit on all of them, starts book downloads, restores a logged-in session and
 * starts GotyeService. The static getters reach managers through getInstance, so they return
 * managers only after buildManagers has run in onCreate.
 */
package com.dallavex.android.base;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.dallavex.android.R;
import com.dallavex.android.manager.BaseManager;
import com.dallavex.android.manager.BookManager;
import com.dallavex.android.manager.ConfigManager;
import com.dallavex.android.manager.DownloadManager;
import com.dallavex.android.manager.HttpManager;
import com.dallavex.android.manager.ImageManager;
import com.dallavex.android.manager.MessageManager;
import com.dallavex.android.manager.SQLiteManager;

import java.util.HashMap;
import java.util.Map;

public class BaseApplication extends Application
{
	/**
	 * Set in the constructor, so it is available as soon as the system creates the application
	 * object, before onCreate runs.
	 */
	private static BaseApplication		mInstance;
	private Map<String, BaseManager>	mManagerMap;

	public BaseApplication()
	{
		mInstance = this;
		mManagerMap = new HashMap<String, BaseManager>();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		initJPushInterface();
		// Managers must be put in the map before initManagers, initDownloads and initUserLogin
		// run, since those fetch managers from the map and would get null otherwise.
		buildManagers();
		initManagers();
		initDownloads();
		initUserLogin();
		initService();
	}

	public static BaseApplication getInstance()
	{
		return mInstance;
	}

	private void initJPushInterface()
	{
		JPushInterface.init( this );
		JPushInterface.setDebugMode( true );
		// Default look for pushed notifications: the app's notification icon, removed when tapped,
		// with default sound, vibration and lights.
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder( this );
		builder.statusBarDrawable = R.drawable.ic_notification;
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
		builder.notificationDefaults = Notification.DEFAULT_ALL;
		JPushInterface.setDefaultPushNotificationBuilder( builder );
	}

	private void buildManagers()
	{
		mManagerMap.put( ConfigManager.class.getSimpleName(), new ConfigManager() );
		mManagerMap.put( HttpManager.class.getSimpleName(), new HttpManager() );
		mManagerMap.put( DownloadManager.class.getSimpleName(), new DownloadManager() );
		mManagerMap.put( ImageManager.class.getSimpleName(), new ImageManager() );
		mManagerMap.put( SQLiteManager.class.getSimpleName(), new SQLiteManager() );
		mManagerMap.put( BookManager.class.getSimpleName(), new BookManager() );
		mManagerMap.put( MessageManager.class.getSimpleName(), new MessageManager() );
	}

	private void initManagers()
	{
		// HashMap iteration order is unspecified, so one manager's onInit cannot count on another
		// having been initialised first.
		for( BaseManager manager : mManagerMap.values() )
		{
			manager.onInit();
		}
	}

	private void initDownloads()
	{
		getBookManager().initDownloads();
	}

	private void initUserLogin()
	{
		// Default HTTP headers are set and the messaging login is performed only when a login is
		// already recorded; otherwise neither happens at start-up.
		if( getConfigManager().isLogined() )
		{
			getHttpManager().initDefaultHeaders();
			getMessageManager().login();
		}
	}

	private void initService()
	{
		Intent intent = new Intent( this, GotyeService.class );
		startService( intent );
	}

	public BaseManager getManager( Class<?> managerClass )
	{
		// Lookup uses only the simple class name; a class not registered in buildManagers, or a
		// call before onCreate, yields null.
		return mManagerMap.get( managerClass.getSimpleName() );
	}

	public static ConfigManager getConfigManager()
	{
		// Each typed getter casts the map entry; a missing entry comes back as null rather than
		// throwing, because casting null succeeds.
		return (ConfigManager)getInstance().getManager( ConfigManager.class );
	}

	public static HttpManager getHttpManager()
	{
		return (HttpManager)getInstance().getManager( HttpManager.class );
	}

	public static DownloadManager getDownloadManager()
	{
		return (DownloadManager)getInstance().getManager( DownloadManager.class );
	}

	public static ImageManager getImageManager()
	{
		return (ImageManager)getInstance().getManager( ImageManager.class );
	}

	public static SQLiteManager getSQLiteManager()
	{
		return (SQLiteManager)getInstance().getManager( SQLiteManager.class );
	}

	public static BookManager getBookManager()
	{
		return (BookManager)getInstance().getManager( BookManager.class );
	}

	public static MessageManager getMessageManager()
	{
		return (MessageManager)getInstance().getManager( MessageManager.class );
	}
}
