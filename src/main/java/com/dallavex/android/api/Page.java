/*
 * Paging state made of the current page, the total page count and a limit value, with hasMore
 * deriving whether pages remain.
 */
package com.dallavex.android.api;

public class Page
{
	private int	mCurrentPage;
	private int	mPageNumbers;
	private int	mLimitValue;

	public void setCurrentPage( int currentPage )
	{
		mCurrentPage = currentPage;
	}

	public int getCurrentPage()
	{
		return mCurrentPage;
	}

	public void setPageNumbers( int pageNumbers )
	{
		mPageNumbers = pageNumbers;
	}

	public int getPageNumbers()
	{
		return mPageNumbers;
	}

	public void setLimitValue( int limitValue )
	{
		mLimitValue = limitValue;
	}

	public int getLimitValue()
	{
		return mLimitValue;
	}

	/**
	 * True only while the current page is below the total: page 2 of 3 gives true, 3 of 3 gives
	 * false, and with both at the default 0 it is false.
	 */
	public boolean hasMore()
	{
		return mCurrentPage < mPageNumbers;
	}
}
