package com.dallavex.android.api;

import java.util.List;

/**
 * A status as its author edits it: the body and the stored photos.
 */
public class StatusRaw
{
	private int						mId;
	private String					mBody;
	private List<PhotoAttribute>	mPhotoAttributes;

	public int getId()
	{
		return mId;
	}

	public void setId( int id )
	{
		mId = id;
	}

	public String getBody()
	{
		return mBody;
	}

	public void setBody( String body )
	{
		mBody = body;
	}

	public List<PhotoAttribute> getPhotoAttributes()
	{
		return mPhotoAttributes;
	}

	public void setPhotoAttributes( List<PhotoAttribute> photoAttributes )
	{
		mPhotoAttributes = photoAttributes;
	}
}
