/*
 * Checks that an EventManager built from the events/GlobalEvents.xml declarations delivers fired
 * events to the listeners registered under each name, in registration order, and refuses an event
 * or argument name that is not declared. Each listener appends one line to the shared received
 * list, so one toString comparison checks order, names and argument values together.
 */
package com.ralriren.event.typesafe;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventManagerTest
{
	private final EventManager em = new EventManager(getClass().getClassLoader().getResource("events/GlobalEvents.xml"));
	private final List<String> received = new ArrayList<String>();

	/**
	 * Builds a listener tagged with id. A missing argument shows as null and argumentIs gives
	 * false, e.g. "c PreviousMenu null false null".
	 */
	private IEventListener listener(final String id)
	{
		return new IEventListener()
		{
			public void handleEvent(ReceivedEvent event)
			{
				received.add(id + " " + event.getName() + " " + event.getArgumentValue("menu") + " "
						+ event.argumentIs("noTransition", "true") + " " + event.getArgumentValue("noTransition"));
			}
		};
	}

	@Test
	public void declaredEventReachesListenersInOrderWithArguments()
	{
		em.registerListener("SwitchMenu", listener("a"));
		em.registerListener("SwitchMenu", listener("b"));
		em.registerListener("PreviousMenu", listener("c"));
		// Names sit in the first row and values in the second, paired by position: menu=Empty,
		// noTransition=true.
		em.fireEvent("SwitchMenu", new String[][] { { "menu", "noTransition" }, { "Empty", "true" } });
		em.fireEvent(new Event("SwitchMenu", new String[][] { { "menu" }, { "Play" } }));
		// Only c hears this, since a and b were registered for SwitchMenu alone.
		em.fireEvent("PreviousMenu");
		assertEquals("[a SwitchMenu Empty true true, b SwitchMenu Empty true true, a SwitchMenu Play false null, "
				+ "b SwitchMenu Play false null, c PreviousMenu null false null]", received.toString());
	}

	@Test(expected = IllegalArgumentException.class)
	public void undeclaredEventIsRefused()
	{
		em.fireEvent("NoSuchEvent");
	}

	@Test(expected = IllegalArgumentException.class)
	public void undeclaredArgumentIsRefused()
	{
		// SwitchMenu exists but menuName is not one of its declared arguments, so the fire is
		// refused.
		em.fireEvent("SwitchMenu", new String[][] { { "menuName" }, { "Play" } });
	}
}
