/*
 * Holds the four parts of a share as strings, set and read through plain accessors with no checks;
 * unlike the other records it has no id.
 */
package com.dallavex.android.api;

/**
 * What a share carries: image, title, description and link.
 */
public class Share
{
	private String	mImage;
	private String	mTitle;
	private String	mDesc;
	private String	mUrl;

	public String getImage()
	{
		return mImage;
	}

	public void setImage( String image )
	{
		mImage = image;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle( String title )
	{
		mTitle = title;
	}

	public String getDesc()
	{
		return mDesc;
	}

	public void setDesc( String desc )
	{
		mDesc = desc;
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
