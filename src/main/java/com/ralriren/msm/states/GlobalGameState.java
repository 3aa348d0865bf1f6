package com.ralriren.msm.states;

import com.acarter.scenemonitor.SceneMonitor;
import com.jme.input.InputHandler;
import com.jme.input.action.InputAction;
import com.jme.input.action.InputActionEvent;
import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.jmex.game.state.GameState;
import com.ralriren.Updatable;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.statemachine.StateMachine;
import com.ralriren.utils.folders.SystemFolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * The state that is always active: it handles the global keys (its own key takes a screenshot into
 * the screenshot folder; Game adds the others to getInput()), updates the updatables added to it,
 * adds the played seconds to the "time" setting and fires "Quit" when the window is closed.
 */
public class GlobalGameState extends GameState
{
	private final EventManager em;
	private final GameSettings settings;
	private final InputHandler input = new InputHandler();
	private final List<Updatable> updatables = new ArrayList<Updatable>();
	private boolean doSceneMonitor = false;
	private float time;
	
	public GlobalGameState(EventManager em, int screenshotKey, GameSettings settings)
	{
		setName("GlobalGameState");
		this.em = em;
		this.settings = settings;
		time = Float.parseFloat(settings.get("time", "0"));
		input.addAction(new InputAction()
		{
			public void performAction(InputActionEvent evt)
			{
				if (evt.getTriggerPressed()) takeScreenshot();
			}
		}, InputHandler.DEVICE_KEYBOARD, screenshotKey, InputHandler.AXIS_NONE, false);
	}
	
	private void takeScreenshot()
	{
		String name = SystemFolder.getScreenshotFolder(null) + File.separator + "screenshot " + new SimpleDateFormat("yyyy-MM-dd HH.mm.ss").format(new Date());
		// The renderer adds .png
		if (DisplaySystem.getDisplaySystem().getRenderer().takeScreenShot(name))
			Logger.getLogger(GlobalGameState.class.getName()).info("Screenshot saved: " + name + ".png");
	}
	
	public void update(float tpf)
	{
		input.update(tpf);
		for (Updatable updatable : new ArrayList<Updatable>(updatables))
		{
			updatable.update(tpf);
		}
		time += tpf;
		settings.set("time", Float.toString(time));
		if (DisplaySystem.getDisplaySystem().isClosing()) em.fireEvent("Quit");
		if (doSceneMonitor) SceneMonitor.getMonitor().updateViewer(tpf);
	}
	
	public void render(float tpf)
	{
		if (doSceneMonitor) SceneMonitor.getMonitor().renderViewer(DisplaySystem.getDisplaySystem().getRenderer());
	}
	
	public void cleanup()
	{
	}
	
	public InputHandler getInput()
	{
		return input;
	}
	
	public void addUpdatable(Updatable updatable)
	{
		updatables.add(updatable);
	}
	
	/** Game hands over its state machine, which runs as one of the updatables added. */
	public void setStateMachine(StateMachine stateMachine)
	{
	}
	
	/** Shows the scene monitor's window of the nodes registered with it. */
	public void setDoSceneMonitor(boolean doSceneMonitor)
	{
		this.doSceneMonitor = doSceneMonitor;
		SceneMonitor.getMonitor().showViewer(doSceneMonitor);
	}
}
