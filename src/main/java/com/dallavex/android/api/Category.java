package com.dallavex.android.api;

/**
 * One status category: its id and display name.
 */
public class Category
{
	private int		mId;
	private String	mName;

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
}
