/*
 * Three independent flags saying whether there is a new status, notification or announcement; each
 * starts false by Java field defaults and changes only through its own setter.
 */
package com.dallavex.android.api;

public class Global
{
	private boolean	mHasNewStatus;
	private boolean	mHasNewNotification;
	private boolean	mHasNewAnnouncement;

	public boolean hasNewStatus()
	{
		return mHasNewStatus;
	}

	public void setHasNewStatus( boolean hasNewStatus )
	{
		mHasNewStatus = hasNewStatus;
	}

	public boolean hasNewNotification()
	{
		return mHasNewNotification;
	}

	public void setHasNewNotification( boolean hasNewNotification )
	{
		mHasNewNotification = hasNewNotification;
	}

	public boolean hasNewAnnouncement()
	{
		return mHasNewAnnouncement;
	}

	public void setHasNewAnnouncement( boolean hasNewAnnouncement )
	{
		mHasNewAnnouncement = hasNewAnnouncement;
	}
}
