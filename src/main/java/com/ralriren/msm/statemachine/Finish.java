package com.ralriren.msm.statemachine;

import com.ralriren.msm.states.game.GameState;

/**
 * The moments after the finish line, the race running on; then the results.
 */
public class Finish extends AbstractState
{
	/** Seconds the race runs on after the finish line */
	private static final float RUN_OUT_TIME = 2;
	private final String results;

	public Finish(GameState gameState)
	{
		this("Finish", "Results");
	}

	protected Finish(String name, String results)
	{
		setName(name);
		this.results = results;
	}

	public void onEnter(String from)
	{
		getStateMachine().getTaskManager().add(new Runnable()
		{
			public void run()
			{
				getStateMachine().transitionToState(results);
			}
		}, RUN_OUT_TIME);
	}
}
