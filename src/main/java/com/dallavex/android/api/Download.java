/*
 * Pairs a data URL with a finished flag; the flag is false by default until setFinished is called
 * with true.
 */
package com.dallavex.android.api;

public class Download
{
	private String	mDataUrl;
	private boolean	mIsFinished;

	public String getDataUrl()
	{
		return mDataUrl;
	}

	public void setDataUrl( String dataUrl )
	{
		mDataUrl = dataUrl;
	}

	public boolean isFinished()
	{
		return mIsFinished;
	}

	public void setFinished( boolean isFinished )
	{
		mIsFinished = isFinished;
	}
}
