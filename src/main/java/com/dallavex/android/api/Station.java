package com.dallavex.android.api;

/**
 * One station with a name, a description and a cover image; its id is a department id.
 */
public class Station
{
	private int		mId;
	private String	mName;
	private String	mDescription;
	private String	mCover;

	public int getId()
	{
		return mId;
	}

	public void setId( int id )
	{
		mId = id;
	}

	public String getName()
	{
		return mName;
	}

	public void setName( String name )
	{
		mName = name;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public void setDescription( String description )
	{
		mDescription = description;
	}

	public String getCover()
	{
		return mCover;
	}

	public void setCover( String cover )
	{
		mCover = cover;
	}
}
