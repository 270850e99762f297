package com.dallavex.android.api;

/**
 * One work entry with a title, a description and the address of its web page.
 */
public class Work
{
	private int		mId;
	private String	mTitle;
	private String	mDescription;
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

	public String getUrl()
	{
		return mUrl;
	}

	public void setUrl( String url )
	{
		mUrl = url;
	}
}
