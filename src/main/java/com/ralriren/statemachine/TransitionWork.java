package com.ralriren.statemachine;

/**
 * Work done when the state machine goes from one state to another: before when the old state is
 * left, during (on each update until it returns true) once the screen is faded out, and after,
 * just before the new state is entered.
 */
public interface TransitionWork
{
	public void before();

	/**
	 * @param interpolation how far the screen is faded out, from 0 to 1
	 * @return true when the work is done
	 */
	public boolean during(float interpolation);

	public void after();
}
