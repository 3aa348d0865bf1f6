package com.ralriren.event.typesafe;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Delivers events to the listeners registered for their names, synchronously and in the order
 * the listeners were registered. The events and their argument names are declared in an XML file:
 * <pre>&lt;events&gt;&lt;event name="SwitchMenu"&gt;&lt;argument name="menu"/&gt;&lt;/event&gt;&lt;/events&gt;</pre>
 * Firing or listening for an undeclared event, or firing an undeclared argument, throws
 * IllegalArgumentException.
 */
public class EventManager
{
	private final Map<String, Set<String>> declared = new HashMap<String, Set<String>>();
	private final Map<String, List<IEventListener>> listeners = new HashMap<String, List<IEventListener>>();

	public EventManager(URL definitions)
	{
		try
		{
			InputStream in = definitions.openStream();
			try
			{
				NodeList events = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("event");
				for (int i = 0; i < events.getLength(); i++)
				{
					Element event = (Element) events.item(i);
					Set<String> args = new HashSet<String>();
					NodeList argList = event.getElementsByTagName("argument");
					for (int j = 0; j < argList.getLength(); j++)
					{
						args.add(((Element) argList.item(j)).getAttribute("name"));
					}
					declared.put(event.getAttribute("name"), args);
				}
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("Cannot read event definitions " + definitions, e);
		}
	}

	public void registerListener(String eventName, IEventListener listener)
	{
		check(eventName);
		List<IEventListener> list = listeners.get(eventName);
		if (list == null)
		{
			list = new ArrayList<IEventListener>();
			listeners.put(eventName, list);
		}
		list.add(listener);
	}

	public void fireEvent(String name)
	{
		fireEvent(new Event(name, null));
	}

	public void fireEvent(String name, String[][] args)
	{
		fireEvent(new Event(name, args));
	}

	public void fireEvent(Event event)
	{
		Set<String> args = check(event.getName());
		for (String arg : event.getArguments()[0])
		{
			if (!args.contains(arg))
				throw new IllegalArgumentException("Event " + event.getName() + " has no argument " + arg);
		}
		List<IEventListener> list = listeners.get(event.getName());
		if (list == null)
			return;
		ReceivedEvent received = new ReceivedEvent(event);
		// A copy, so a listener may register listeners while the event is delivered
		for (IEventListener listener : new ArrayList<IEventListener>(list))
		{
			listener.handleEvent(received);
		}
	}

	private Set<String> check(String eventName)
	{
		Set<String> args = declared.get(eventName);
		if (args == null)
			throw new IllegalArgumentException("Undeclared event " + eventName);
		return args;
	}
}
