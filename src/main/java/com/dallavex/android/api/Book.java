package com.dallavex.android.api;

/**
 * One book of the book list. The body, file address and publishing fields live in
 * BookDetail.
 */
public class Book
{
	private int		mId;
	private String	mName;
	private String	mCover;
	private String	mAuthor;
	private String	mDescription;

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

	public String getDescription()
	{
		return mDescription;
	}

	public void setDescription( String description )
	{
		mDescription = description;
	}
}
