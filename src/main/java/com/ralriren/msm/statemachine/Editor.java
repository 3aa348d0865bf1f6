package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.states.editor.EditorState;
import com.ralriren.statemachine.StateMachine;

/**
 * The track editor (jME state "EditorState"): Escape ends a test ride, else goes back to the main
 * menu.
 */
public class Editor extends AbstractState
{
	private final EditorState editorState;

	public Editor(EditorState editorState)
	{
		setName("Editor");
		this.editorState = editorState;
	}

	protected void registerEvents(StateMachine machine)
	{
		machine.registerForEvent("EscapePressed", this);
	}

	public void onEnter(String from)
	{
		Screens.activate(getStateMachine(), editorState.getName(), true);
	}

	public void onLeave()
	{
		editorState.endTestRide();
		Screens.activate(getStateMachine(), editorState.getName(), false);
	}

	public void handleEvent(ReceivedEvent event)
	{
		if (!editorState.endTestRide())
			getStateMachine().transitionToState("Menu");
	}
}
