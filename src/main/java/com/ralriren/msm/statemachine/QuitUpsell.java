package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.Game;
import com.ralriren.msm.states.game.GameState;

/**
 * The demo's last word when quitting ("UpsellQuit" panel of "BetweenRacesGUIState"): purchase
 * opens the purchase page, quit ends the game, Escape goes back to the main menu.
 */
public class QuitUpsell extends PanelState
{
	public QuitUpsell(GameState gameState)
	{
		super("QuitUpsell", "UpsellQuit");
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
