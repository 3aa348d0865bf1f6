package com.ralriren.msm.statemachine;

/**
 * An unchecked failure inside a state or a transition, such as a resource that cannot be loaded.
 */
public class MsmStateMachineException extends RuntimeException
{
	public MsmStateMachineException(Throwable cause)
	{
		super(cause);
	}

	public MsmStateMachineException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
