package com.dallavex.android.api;

/**
 * One comment with its author. The user stays null when the reply carried none.
 */
public class Comment
{
	private int		mId;
	private String	mBody;
	private String	mTime;
	private User	mUser;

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

	public String getTime()
	{
		return mTime;
	}

	public void setTime( String time )
	{
		mTime = time;
	}

	public User getUser()
	{
		return mUser;
	}

	public void setUser( User user )
	{
		mUser = user;
	}
}
