package com.dallavex.android.api;

import java.util.List;

/**
 * One row of a status list: the status, its author and its photo addresses.
 */
public class StatusItem
{
	private Status			mStatus;
	private User			mUser;
	private List<String>	mPhotos;

	public Status getStatus()
	{
		return mStatus;
	}

	public void setStatus( Status status )
	{
		mStatus = status;
	}

	public User getUser()
	{
		return mUser;
	}

	public void setUser( User user )
	{
		mUser = user;
	}

	public List<String> getPhotos()
	{
		return mPhotos;
	}

	public void setPhotos( List<String> photos )
	{
		mPhotos = photos;
	}
}
