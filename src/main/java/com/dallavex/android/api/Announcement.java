/*
 * Plain data holder for one announcement: an integer id plus title, sender, time, cover and link
 * strings, each read and written through a matching getter and setter with no checks or
 * conversion.
 */
package com.dallavex.android.api;

public class Announcement
{
	private int		mId;
	private String	mTitle;
	private String	mFrom;
	/**
	 * The time is kept as text exactly as given; nothing here parses or validates it.
	 */
	private String	mTime;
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

	public String getFrom()
	{
		return mFrom;
	}

	public void setFrom( String from )
	{
		mFrom = from;
	}

	public String getTime()
	{
		return mTime;
	}

	public void setTime( String time )
	{
		mTime = time;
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
