package com.dallavex.android.api;

/**
 * The envelope of every API reply: a success flag, a message for the user and the body as
 * JSON text.
 */
public class Response
{
	private boolean	mIsSuccess;
	private String	mMessage;
	private String	mBody;

	public boolean isSuccess()
	{
		return mIsSuccess;
	}

	public void setSuccess( boolean success )
	{
		mIsSuccess = success;
	}

	public String getMessage()
	{
		return mMessage;
	}

	public void setMessage( String message )
	{
		mMessage = message;
	}

	public String getBody()
	{
		return mBody;
	}

	public void setBody( String body )
	{
		mBody = body;
	}

	/**
	 * A failed response that carries only the given message, used for errors found on this side.
	 */
	public static Response obtainError( String message )
	{
		Response response = new Response();
		response.setSuccess( false );
		response.setMessage( message );
		return response;
	}
}
