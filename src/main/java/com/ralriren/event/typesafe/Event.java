package com.ralriren.event.typesafe;

/**
 * An event to fire: a name and its arguments, row 0 of args holding the argument names and row 1
 * their values.
 */
public class Event
{
	private final String name;
	private final String[][] args;

	public Event(String name, String[][] args)
	{
		this.name = name;
		this.args = args != null ? args : new String[][] { {}, {} };
	}

	public String getName()
	{
		return name;
	}

	public String[][] getArguments()
	{
		return args;
	}
}
