package com.dallavex.android.api;

/**
 * One essay entry with a title, a description, a cover image and the address of its web page.
 */
public class Stone
{
	private int		mId;
	private String	mTitle;
	private String	mDescription;
	private String	mCover;
	private String	mUrl;

	public int getId()
	{
		return mId;
	}

	public void setId( int id )
	{
		mId = id;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle( String title )
	{
		mTitle = title;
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

	public String getUrl()
	{
		return mUrl;
	}

	public void setUrl( String url )
	{
		mUrl = url;
	}
}
