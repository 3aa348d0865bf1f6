package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.Game;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.statemachine.StateMachine;

/**
 * The demo's last word when quitting ("UpsellQuit" panel of "BetweenRacesGUIState"): purchase
 * opens the purchase page, quit ends the game, Escape goes back to the main menu.
 */
public class QuitUpsell extends AbstractState
{
	public QuitUpsell(GameState gameState)
	{
		setName("QuitUpsell");
	}

	protected void registerEvents(StateMachine machine)
	{
		machine.registerForEvent("ButtonPressed", this);
		machine.registerForEvent("EscapePressed", this);
	}

	public void onEnter(String from)
	{
		Screens.switchMenu(getStateMachine(), "UpsellQuit");
		Screens.activate(getStateMachine(), "BetweenRacesGUIState", true);
	}

	public void onLeave()
	{
		Screens.activate(getStateMachine(), "BetweenRacesGUIState", false);
	}

	public void handleEvent(ReceivedEvent event)
	{
		if (event.is("EscapePressed"))
			getStateMachine().transitionToState("Menu");
		else if (event.argumentIs("name", "purchaseButton"))
			Game.buy("quitupsell");
		else if (event.argumentIs("name", "quitButton"))
			getStateMachine().getEventManager().fireEvent("Quit");
	}
}
