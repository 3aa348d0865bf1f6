package com.ralriren.statemachine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.jme.system.GameSettings;
import com.ralriren.Updatable;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.IEventListener;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.statemachine.AbstractState;
import com.ralriren.msm.statemachine.FadingTransitionGameState;
import com.ralriren.utils.Scheduling;

/**
 * The screens of the game as states, one current at a time. transitionToState leaves the current
 * state, fades the screen out, runs the transition's work, enters the new state and fades back in;
 * update drives the fade, the transition and the task manager. The initial state is entered
 * (with null as the previous state's name) on the first update.
 */
public class StateMachine implements Updatable
{
	/** Seconds the screen takes to fade out, and again to fade in. */
	private static final float FADE_TIME = 0.3f;

	private final String name;
	private final EventManager eventManager;
	private final GameSettings settings;
	private final FadingTransitionGameState loadingState;
	private final Scheduling taskManager = new Scheduling();
	private final Map<String, AbstractState> states = new HashMap<String, AbstractState>();
	private final Map<String, TransitionWork> transitions = new HashMap<String, TransitionWork>();
	private final Map<String, List<AbstractState>> stateEvents = new HashMap<String, List<AbstractState>>();

	private AbstractState current;
	private boolean entered = false;

	/** The state being gone to, or null when no transition runs. */
	private AbstractState next;
	private TransitionWork work;
	private boolean workDone;
	/** 0 shows the screen, 1 has it faded out. */
	private float fade = 0;
	private String queued;

	public StateMachine(String name, EventManager eventManager, AbstractState initialState, GameSettings settings, FadingTransitionGameState loadingState)
	{
		this.name = name;
		this.eventManager = eventManager;
		this.current = initialState;
		this.settings = settings;
		this.loadingState = loadingState;
	}

	/** Adds a state under its name; the state then registers its events and transitions. */
	public void add(AbstractState state)
	{
		states.put(state.getName(), state);
		state.attachTo(this);
	}

	/** The event reaches the state only while it is the current state. */
	public void registerForEvent(String eventName, AbstractState state)
	{
		List<AbstractState> list = stateEvents.get(eventName);
		if (list == null)
		{
			list = new ArrayList<AbstractState>();
			stateEvents.put(eventName, list);
			final List<AbstractState> listening = list;
			eventManager.registerListener(eventName, new IEventListener()
			{
				public void handleEvent(ReceivedEvent event)
				{
					if (next == null && listening.contains(current))
						current.handleEvent(event);
				}
			});
		}
		list.add(state);
	}

	public void addTransition(String fromState, String toState, TransitionWork work)
	{
		transitions.put(fromState + "->" + toState, work);
	}

	/**
	 * Leaves the current state and starts the transition to the named state. Asked during a
	 * transition, it starts once that transition is done.
	 */
	public void transitionToState(String stateName)
	{
		AbstractState state = states.get(stateName);
		if (state == null)
			throw new IllegalArgumentException("No state named " + stateName + " in " + name);
		if (next != null)
		{
			queued = stateName;
			return;
		}
		next = state;
		work = transitions.get(current.getName() + "->" + stateName);
		workDone = work == null;
		current.onLeave();
		if (work != null)
			work.before();
	}

	public void update(float tpf)
	{
		if (!entered)
		{
			entered = true;
			current.onEnter(null);
		}
		if (next != null)
		{
			fade = Math.min(1, fade + tpf / FADE_TIME);
			if (fade == 1 && !workDone)
			{
				try
				{
					workDone = work.during(fade);
				}
				catch (RuntimeException e)
				{
					// The transition is aborted: the machine stays in the state it was leaving
					next = null;
					throw e;
				}
			}
			if (fade == 1 && workDone)
			{
				if (work != null)
					work.after();
				String fromName = current.getName();
				current = next;
				next = null;
				current.onEnter(fromName);
				if (queued != null)
				{
					String stateName = queued;
					queued = null;
					transitionToState(stateName);
				}
			}
		}
		else
			fade = Math.max(0, fade - tpf / FADE_TIME);
		if (loadingState != null)
			loadingState.setFade(fade);
		taskManager.update(tpf);
	}

	public EventManager getEventManager()
	{
		return eventManager;
	}

	public Scheduling getTaskManager()
	{
		return taskManager;
	}

	public GameSettings getSettings()
	{
		return settings;
	}
}
