/*
 * Plain holder for the signed-in user's data, written through setters and read through getters
 * with no checks or copying.
 */
package com.dallavex.android.api;

/**
 * The signed-in user: identity, contact and the token sent in the auth headers. An empty
 * Session (all fields null or zero) stands for nobody signed in.
 */
public class Session
{
	/**
	 * The int fields start at 0 and the strings at null, the values the empty Session uses.
	 */
	private int		mId;
	/**
	 * mUid is a separate string identifier from the numeric mId; both are stored as given.
	 */
	private String	mUid;
	private String	mName;
	private String	mEmail;
	private String	mAvatar;
	private String	mMobilePhone;
	private int		mDepartmentId;
	/**
	 * Null in an empty Session, so there is no token to send until a sign-in sets it.
	 */
	private String	mAuthenticationToken;

	public int getId()
	{
		return mId;
	}

	public void setId( int id )
	{
		mId = id;
	}

	public String getUid()
	{
		return mUid;
	}

	public void setUid( String uid )
	{
		mUid = uid;
	}

	public String getName()
	{
		return mName;
	}

	public void setName( String name )
	{
		mName = name;
	}

	public String getEmail()
	{
		return mEmail;
	}

	public void setEmail( String email )
	{
		mEmail = email;
	}

	public String getAvatar()
	{
		return mAvatar;
	}

	public void setAvatar( String avatar )
	{
		mAvatar = avatar;
	}

	public String getMobilePhone()
	{
		return mMobilePhone;
	}

	public void setMobilePhone( String mobilePhone )
	{
		mMobilePhone = mobilePhone;
	}

	public int getDepartmentId()
	{
		return mDepartmentId;
	}

	public void setDepartmentId( int departmentId )
	{
		mDepartmentId = departmentId;
	}

	public String getAuthenticationToken()
	{
		return mAuthenticationToken;
	}

	public void setAuthenticationToken( String authenticationToken )
	{
		mAuthenticationToken = authenticationToken;
	}
}
