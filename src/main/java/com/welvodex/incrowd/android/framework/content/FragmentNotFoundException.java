/*
 * Unchecked exception that signals no fragment was found, with an optional detail message.
 */
package com.welvodex.incrowd.android.framework.content;

public class FragmentNotFoundException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public FragmentNotFoundException()
	{
		super();
	}
	
	public FragmentNotFoundException(String detailMessage)
	{
		super(detailMessage);
	}
}
