package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.statemachine.StateMachine;

/**
 * The credits (jME state "CreditsGameState"): back to the main menu when they have scrolled by, on
 * a click or on Escape.
 */
public class CreditsState extends AbstractState
{
	private final String screen;

	public CreditsState()
	{
		this("Credits", "CreditsGameState");
	}

	/**
	 * @param screen the jME state shown
	 */
	protected CreditsState(String name, String screen)
	{
		setName(name);
		this.screen = screen;
	}

	protected void registerEvents(StateMachine machine)
	{
		machine.registerForEvent("CreditsFinished", this);
		machine.registerForEvent("EscapePressed", this);
	}

	public void onEnter(String from)
	{
		Screens.activate(getStateMachine(), screen, true);
	}

	public void onLeave()
	{
		Screens.activate(getStateMachine(), screen, false);
	}

	public void handleEvent(ReceivedEvent event)
	{
		getStateMachine().transitionToState("Menu");
	}
}
