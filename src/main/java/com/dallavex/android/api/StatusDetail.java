package com.dallavex.android.api;

import java.util.List;

/**
 * A status with its author, photo addresses and first comments. The photo list is stored by
 * reference; the builder hands in an ArrayList, which the photo preview relies on.
 */
public class StatusDetail
{
	private Status			mStatus;
	private User			mUser;
	private List<String>	mPhotos;
	private List<Comment>	mComments;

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

	public List<Comment> getComments()
	{
		return mComments;
	}

	public void setComments( List<Comment> comments )
	{
		mComments = comments;
	}
}
