package com.ralriren.msm.statemachine;

/**
 * The full version's end (the state "GameOver", entered when every division is accomplished):
 * congratulations and the credits (jME state "GameOverGameState"), then the main menu.
 */
public class GameOverState extends CreditsState
{
	public GameOverState()
	{
		super("GameOver", "GameOverGameState");
	}
}
