package com.ralriren.event.typesafe;

/**
 * Receives the events it is registered for with EventManager.registerListener.
 */
public interface IEventListener {
	public void handleEvent(ReceivedEvent event);
}
