package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.IEventListener;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.statemachine.StateMachine;

/**
 * A state of the StateMachine. A subclass names itself with setName, registers its events and
 * transitions in registerEvents and reacts to onEnter, onLeave and the events it receives.
 */
public abstract class AbstractState implements IEventListener
{
	private String name;
	private StateMachine stateMachine;

	/**
	 * Called by StateMachine.add: sets the machine, then lets the state register its events.
	 */
	public final void attachTo(StateMachine machine)
	{
		stateMachine = machine;
		registerEvents(machine);
	}

	protected void registerEvents(StateMachine machine)
	{
	}

	/** @param fromStateName the state left, or null when this is the first state entered */
	public void onEnter(String fromStateName)
	{
	}

	public void onLeave()
	{
	}

	public void handleEvent(ReceivedEvent event)
	{
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public StateMachine getStateMachine()
	{
		return stateMachine;
	}
}
