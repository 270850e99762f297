/*
 * Mutable profile record: CommentAdapter reads its avatar and name for each comment row, and
 * MemberAdapter reads avatar, name and department name for each member row.
 */
package com.dallavex.android.api;

/**
 * One user's public profile. Gender is the raw value ("male" or "female").
 */
public class User
{
	private int		mId;
	/**
	 * A string identifier kept apart from the numeric mId; both are stored as given.
	 */
	private String	mUid;
	private String	mName;
	private String	mEmail;
	private String	mAvatar;
	/**
	 * Stored raw, so a check with equals must match the exact text, case included.
	 */
	private String	mGender;
	private String	mBio;
	private int		mDepartmentId;
	/**
	 * Set apart from mDepartmentId, and nothing here keeps the two in step; MemberAdapter shows
	 * this name directly.
	 */
	private String	mDepartmentName;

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

	public String getGender()
	{
		return mGender;
	}

	public void setGender( String gender )
	{
		mGender = gender;
	}

	public String getBio()
	{
		return mBio;
	}

	public void setBio( String bio )
	{
		mBio = bio;
	}

	public int getDepartmentId()
	{
		return mDepartmentId;
	}

	public void setDepartmentId( int departmentId )
	{
		mDepartmentId = departmentId;
	}

	public String getDepartmentName()
	{
		return mDepartmentName;
	}

	public void setDepartmentName( String departmentName )
	{
		mDepartmentName = departmentName;
	}
}
