/*
 * Plain holder for one book's full record, filled through setters and read through getters that
 * store and return values unchanged. It adds body, file address, publisher and published date to
 * the fields the list entry Book carries.
 */
package com.dallavex.android.api;

/**
 * The full record of one book, including the address of its PDF file. The published date
 * is kept as the raw string.
 */
public class BookDetail
{
	private int		mId;
	private String	mName;
	private String	mCover;
	private String	mAuthor;
	/**
	 * There is no description field here; the long text lives in mBody instead.
	 */
	private String	mBody;
	private String	mDataUrl;
	private String	mPublisher;
	private String	mPublishedDate;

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

	public String getCover()
	{
		return mCover;
	}

	public void setCover( String cover )
	{
		mCover = cover;
	}

	public String getAuthor()
	{
		return mAuthor;
	}

	public void setAuthor( String author )
	{
		mAuthor = author;
	}

	public String getBody()
	{
		return mBody;
	}

	public void setBody( String body )
	{
		mBody = body;
	}

	public String getDataUrl()
	{
		return mDataUrl;
	}

	public void setDataUrl( String dataUrl )
	{
		mDataUrl = dataUrl;
	}

	public String getPublisher()
	{
		return mPublisher;
	}

	public void setPublisher( String publisher )
	{
		mPublisher = publisher;
	}

	public String getPublishedDate()
	{
		return mPublishedDate;
	}

	/**
	 * No parsing or check: any string, null included, is stored as given.
	 */
	public void setPublishedDate( String publishedDate )
	{
		mPublishedDate = publishedDate;
	}
}
