/*
 * Describes one photo by a gallery image string, a large image string, a description and a scale
 * factor.
 */
package com.dallavex.android.api;

public class Photo
{
	private String	mGalleryImage;
	private String	mLargeImage;
	private String	mDescription;
	/**
	 * The scale has no range check here and is 0.0 until set.
	 */
	private double	mScale;

	public String getGalleryImage()
	{
		return mGalleryImage;
	}

	public void setGalleryImage( String galleryImage )
	{
		mGalleryImage = galleryImage;
	}

	public String getLargeImage()
	{
		return mLargeImage;
	}

	public void setLargeImage( String largeImage )
	{
		mLargeImage = largeImage;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public void setDescription( String description )
	{
		mDescription = description;
	}

	public double getScale()
	{
		return mScale;
	}

	public void setScale( double scale )
	{
		mScale = scale;
	}
}
