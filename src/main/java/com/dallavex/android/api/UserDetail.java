/*
 * Bundles a User with three lists of StatusItem: those the user created, commented on and
 * favourited. Each list is held by the reference passed to its setter and stays null until set, so
 * callers must handle null before iterating.
 */
package com.dallavex.android.api;

import java.util.List;

public class UserDetail
{
	private User				mUser;
	private List<StatusItem>	mCreatedStatuses;
	private List<StatusItem>	mCommentedStatuses;
	private List<StatusItem>	mFavouritedStatuses;

	public User getUser()
	{
		return mUser;
	}

	public void setUser( User user )
	{
		mUser = user;
	}

	public List<StatusItem> getFavouritedStatuses()
	{
		return mFavouritedStatuses;
	}

	public void setFavouritedStatuses( List<StatusItem> favouritedStatuses )
	{
		mFavouritedStatuses = favouritedStatuses;
	}

	public List<StatusItem> getCommentedStatuses()
	{
		return mCommentedStatuses;
	}

	public void setCommentedStatuses( List<StatusItem> commentedStatuses )
	{
		mCommentedStatuses = commentedStatuses;
	}

	public List<StatusItem> getCreatedStatuses()
	{
		return mCreatedStatuses;
	}

	public void setCreatedStatuses( List<StatusItem> createdStatuses )
	{
		mCreatedStatuses = createdStatuses;
	}

}
