package com.ralriren.msm.statemachine;

import com.jme.system.GameSettings;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.statemachine.StateMachine;

/**
 * The main menu (jME state "MenuState") over a computer-only background race, and the first state:
 * entering it takes the startup screen down. Its buttons lead to the career, the time attack, the
 * replays, the editor, the credits and the profile stats; quitting goes through the quit upsell in
 * the demo.
 */
public class Menu extends AbstractState
{
	private final GameState gameState;
	private final GameSettings settings;

	public Menu(GameState gameState, GameSettings settings)
	{
		setName("Menu");
		this.gameState = gameState;
		this.settings = settings;
	}

	protected void registerEvents(StateMachine machine)
	{
		machine.registerForEvent("ButtonPressed", this);
	}

	public void onEnter(String from)
	{
		if (from == null)
			Screens.activate(getStateMachine(), "startupState", false);
		else
		{
			// Whatever race was shown makes way for a new background race when the menu is shown
			gameState.setPaused(false);
			getStateMachine().getEventManager().fireEvent("StartNewBackgroundRace");
		}
		Screens.switchMenu(getStateMachine(), "Main");
		Screens.activate(getStateMachine(), "MenuState", true);
	}

	public void onLeave()
	{
		Screens.activate(getStateMachine(), "MenuState", false);
	}

	public void handleEvent(ReceivedEvent event)
	{
		String name = event.getArgumentValue("name");
		if ("careerButton".equals(name))
			getStateMachine().transitionToState("ChooseTrack");
		else if ("startTimeAttackButton".equals(name))
			getStateMachine().transitionToState("TimeAttackMenu");
		else if ("replaysButton".equals(name))
			getStateMachine().transitionToState("ManageReplay");
		else if ("editorButton".equals(name))
			getStateMachine().transitionToState("Editor");
		else if ("creditsButton".equals(name))
			getStateMachine().transitionToState("Credits");
		else if ("profileStatsButton".equals(name))
			getStateMachine().transitionToState("ViewProfileStats");
		else if ("exitButton".equals(name))
		{
			if ("Demo".equals(settings.get("version", "Demo")))
				getStateMachine().transitionToState("QuitUpsell");
			else
				getStateMachine().getEventManager().fireEvent("Quit");
		}
	}
}
