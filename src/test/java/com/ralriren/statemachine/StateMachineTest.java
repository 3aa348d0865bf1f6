/*
 * Drives a StateMachine through a Menu to Race transition and records each callback in one shared
 * list, so the final assertion checks the order of every step. Test states log entering, leaving
 * and the events they get, a TransitionWork logs before, during and after, and a delayed task logs
 * when the machine's task manager runs it. Between updates the test fires an event and checks that
 * the fading loading state is shown and input is off only while the transition runs.
 */
package com.ralriren.statemachine;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.jme.input.InputHandler;
import com.jme.system.DisplaySystem;
import com.jme.system.dummy.DummyDisplaySystem;
import com.jme.system.dummy.DummySystemProvider;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.statemachine.AbstractState;
import com.ralriren.msm.statemachine.FadingTransitionGameState;

public class StateMachineTest
{
	/**
	 * Shared by the test states, the transition work and the task, so it holds one timeline of all
	 * callbacks.
	 */
	private final List<String> calls = new ArrayList<String>();

	/**
	 * Registers for EscapePressed through the machine and logs each callback prefixed with its
	 * state name, which tells Menu and Race apart in the log.
	 */
	private class TestState extends AbstractState
	{
		TestState(String name)
		{
			setName(name);
		}

		protected void registerEvents(StateMachine machine)
		{
			machine.registerForEvent("EscapePressed", this);
		}

		public void onEnter(String from)
		{
			calls.add(getName() + ".onEnter(" + from + ")");
		}

		public void onLeave()
		{
			calls.add(getName() + ".onLeave");
		}

		public void handleEvent(ReceivedEvent event)
		{
			calls.add(getName() + " got " + event.getName());
		}
	}

	@Test
	public void transitionLeavesRunsWorkAndEntersAndTasksRunAfterDelay()
	{
		// A dummy display system lets FadingTransitionGameState be built without opening a window.
		DisplaySystem.setSystemProvider(new DummySystemProvider(new DummyDisplaySystem()));
		EventManager em = new EventManager(getClass().getClassLoader().getResource("events/GlobalEvents.xml"));
		TestState menu = new TestState("Menu");
		InputHandler input = new InputHandler();
		FadingTransitionGameState loading = new FadingTransitionGameState(input);
		final StateMachine machine = new StateMachine("StateMachine", em, menu, null, loading);
		machine.add(menu);
		machine.add(new TestState("Race"));
		machine.addTransition("Menu", "Race", new TransitionWork()
		{
			int duringCalls = 0;

			public void before()
			{
				calls.add("before");
			}

			public boolean during(float interpolation)
			{
				calls.add("during " + interpolation);
				// Answers false on the first call and true on the second, so during runs exactly
				// twice before after is called.
				return ++duringCalls == 2;
			}

			public void after()
			{
				calls.add("after");
			}
		});
		// The 0.5 delay puts the task between the two during calls in the log; it runs on the
		// machine's own updates.
		machine.getTaskManager().add(new Runnable()
		{
			public void run()
			{
				calls.add("task");
			}
		}, 0.5f);

		machine.update(0.1f);
		em.fireEvent("EscapePressed");
		machine.transitionToState("Race");
		em.fireEvent("EscapePressed"); // not delivered while the transition runs
		machine.update(0.1f);
		// Mid-transition, the loading state is active and the given input handler is disabled.
		assertEquals(true, loading.isActive());
		assertEquals(false, input.isEnabled());
		machine.update(1f);
		machine.update(0.1f);
		em.fireEvent("EscapePressed");
		machine.update(1f);
		// After the transition, the loading state is gone and input is enabled again.
		assertEquals(false, loading.isActive());
		assertEquals(true, input.isEnabled());
		// Menu enters with null as its previous state and Race with Menu; the event fired during
		// the transition never shows up.
		assertEquals("[Menu.onEnter(null), Menu got EscapePressed, Menu.onLeave, before, during 1.0, task, "
				+ "during 1.0, after, Race.onEnter(Menu), Race got EscapePressed]", calls.toString());
	}
}
