/*
 * Mutable record for one status, filled through setters and read through getters. StatusItem and
 * StatusDetail wrap it together with the author and photos.
 */
package com.dallavex.android.api;

/**
 * One status: body, counters, category, time and whether the signed-in user favourites it.
 */
public class Status
{
	private int		mId;
	private String	mBody;
	/**
	 * The counters are plain ints with no bounds check; a setter stores any value, negative
	 * included.
	 */
	private int		mCommentsCount;
	private int		mViewsCount;
	private int		mFansCount;
	/**
	 * Both the category id and its name are kept, so the name is at hand without a lookup in a
	 * Category list.
	 */
	private int		mCategoryId;
	private String	mCategoryName;
	/**
	 * Kept as the raw string; nothing here parses it.
	 */
	private String	mTime;
	private boolean	mIsFavouriting;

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

	public int getCommentsCount()
	{
		return mCommentsCount;
	}

	public void setCommentsCount( int commentsCount )
	{
		mCommentsCount = commentsCount;
	}

	public int getViewsCount()
	{
		return mViewsCount;
	}

	public void setViewsCount( int viewsCount )
	{
		mViewsCount = viewsCount;
	}

	public int getFansCount()
	{
		return mFansCount;
	}

	public void setFansCount( int fansCount )
	{
		mFansCount = fansCount;
	}

	public int getCategoryId()
	{
		return mCategoryId;
	}

	public void setCategoryId( int categoryId )
	{
		mCategoryId = categoryId;
	}

	public String getCategoryName()
	{
		return mCategoryName;
	}

	public void setCategoryName( String categoryName )
	{
		mCategoryName = categoryName;
	}

	public String getTime()
	{
		return mTime;
	}

	public void setTime( String time )
	{
		mTime = time;
	}

	public boolean isFavouriting()
	{
		return mIsFavouriting;
	}

	/**
	 * Only the flag changes; mFansCount stays as it is.
	 */
	public void setFavouriting( boolean favouriting )
	{
		mIsFavouriting = favouriting;
	}
}
