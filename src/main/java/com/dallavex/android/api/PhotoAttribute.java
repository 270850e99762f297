package com.dallavex.android.api;

/**
 * One photo of a status as the server stores it. A non-empty destroy value ("1") asks the
 * server to remove the photo with this id.
 */
public class PhotoAttribute
{
	private int		mId;
	private String	mImage;
	private String	mDestroy;

	public int getId()
	{
		return mId;
	}

	public void setId( int id )
	{
		mId = id;
	}

	public String getImage()
	{
		return mImage;
	}

	public void setImage( String image )
	{
		mImage = image;
	}

	public String getDestroy()
	{
		return mDestroy;
	}

	public void setDestroy( String destroy )
	{
		mDestroy = destroy;
	}
}
