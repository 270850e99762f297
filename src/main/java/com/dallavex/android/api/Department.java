/*
 * Mutable holder for one department's record; each getter returns exactly what its setter stored,
 * with no checks or conversion.
 */
package com.dallavex.android.api;

/**
 * One department with its contact facts. Latitude and longitude are NaN when the reply
 * carried no coordinates.
 */
public class Department
{
	private int		mId;
	private String	mName;
	private String	mDescription;
	private String	mCover;
	private String	mLeader;
	/**
	 * Kept as text, so leading zeros, spaces or a plus sign survive as given.
	 */
	private String	mPhone;
	private String	mAddress;
	/**
	 * A double field starts at 0.0, not NaN, so the builder must set NaN itself for missing
	 * coordinates; test with Double.isNaN, since NaN == NaN is false.
	 */
	private double	mLatitude;
	private double	mLongitude;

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

	public String getLeader()
	{
		return mLeader;
	}

	public void setLeader( String leader )
	{
		mLeader = leader;
	}

	public String getPhone()
	{
		return mPhone;
	}

	public void setPhone( String phone )
	{
		mPhone = phone;
	}

	public String getAddress()
	{
		return mAddress;
	}

	public void setAddress( String address )
	{
		mAddress = address;
	}

	public double getLatitude()
	{
		return mLatitude;
	}

	/**
	 * Any double is accepted; nothing limits the value to the range of -90 to 90.
	 */
	public void setLatitude( double latitude )
	{
		mLatitude = latitude;
	}

	public double getLongitude()
	{
		return mLongitude;
	}

	public void setLongitude( double longitude )
	{
		mLongitude = longitude;
	}
}
