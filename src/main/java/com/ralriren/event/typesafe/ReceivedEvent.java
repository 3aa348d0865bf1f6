package com.ralriren.event.typesafe;

import java.util.HashMap;
import java.util.Map;

/**
 * An event as a listener receives it: its name and the values of the arguments it was fired with.
 */
public class ReceivedEvent
{
	private final String name;
	private final Map<String, String> arguments = new HashMap<String, String>();

	public ReceivedEvent(Event event)
	{
		name = event.getName();
		String[][] args = event.getArguments();
		for (int i = 0; i < args[0].length; i++)
		{
			arguments.put(args[0][i], args[1][i]);
		}
	}

	public String getName()
	{
		return name;
	}

	public boolean is(String name)
	{
		return this.name.equals(name);
	}

	/** The value of the argument, or null when the event was fired without it. */
	public String getArgumentValue(String key)
	{
		return arguments.get(key);
	}

	public boolean argumentIs(String key, String value)
	{
		String v = arguments.get(key);
		return v != null && v.equals(value);
	}
}
