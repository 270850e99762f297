/*
 * Groups a Department with its list of Photo objects and a Share value; setters store the given
 * references as they are and getters return those same references, null until set.
 */
package com.dallavex.android.api;

import java.util.List;

public class DepartmentDetail
{
	private Department	mDepartment;
	private List<Photo>	mPhotos;
	private Share		mShare;

	public Department getDepartment()
	{
		return mDepartment;
	}

	public void setDepartment( Department department )
	{
		mDepartment = department;
	}

	public List<Photo> getPhotos()
	{
		return mPhotos;
	}

	public void setPhotos( List<Photo> photos )
	{
		mPhotos = photos;
	}

	public Share getShare()
	{
		return mShare;
	}

	public void setShare( Share share )
	{
		mShare = share;
	}
}
