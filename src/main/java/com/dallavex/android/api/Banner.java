/*
 * Holds a single banner image URL string, set and read without any checks.
 */
package com.dallavex.android.api;

public class Banner
{
	private String	mImageUrl;

	public String getImageUrl()
	{
		return mImageUrl;
	}

	public void setImageUrl( String imageUrl )
	{
		mImageUrl = imageUrl;
	}
}
