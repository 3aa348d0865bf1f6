package com.ralriren.msm.states;

/**
 * An error in a game state or in the handling of the states, unchecked so event handlers and
 * button clicks can throw it.
 */
public class MsmGameStateException extends RuntimeException
{
	public MsmGameStateException(String message)
	{
		super(message);
	}
	
	public MsmGameStateException(Throwable cause)
	{
		super(cause);
	}
}
