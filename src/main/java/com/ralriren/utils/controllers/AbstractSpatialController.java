/*
 * Base for controllers that drive a jME Spatial. The constructor and setSpatial register the
 * controller on the given spatial, and detachController removes it from there. Subclasses call
 * done() when their task ends, and each listener registered at that moment is told once.
 */
package com.ralriren.utils.controllers;

import com.jme.scene.Controller;
import com.jme.scene.Spatial;

import java.util.ArrayList;

public abstract class AbstractSpatialController extends Controller {
	private Spatial spatial;
	private ArrayList<IControllerListener> listeners;
	
	public AbstractSpatialController(Spatial spatial) {
		this.spatial = spatial;
		if (spatial != null) {
			spatial.addController(this);
		}
		this.listeners = new ArrayList<IControllerListener>();
	}
	
	@Override
	public abstract void update(float tpf);
	
	public abstract void restart();
	
	protected final void done() {
		// Copy the listeners and clear the list before notifying, so a listener can re-add itself
		// or remove others inside controllerTaskFinished without disturbing the loop.
		IControllerListener[] listeners = this.listeners.toArray(new IControllerListener[0]);
		clearListeners();
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].controllerTaskFinished(this);
		}
	}
	
	public boolean add(IControllerListener listener) {
		return listeners.add(listener);
	}
	
	public void clearListeners() {
		listeners.clear();
	}
	
	public boolean remove(IControllerListener listener) {
		return listeners.remove(listener);
	}
	
	public Spatial getSpatial() {
		return spatial;
	}
	
	public void setSpatial(Spatial spatial) {
		// Detach from the old spatial first, so the controller never stays registered on two
		// spatials.
		detachController();
		this.spatial = spatial;
		if (spatial != null) {
			spatial.addController(this);
		}
	}
	
	public void detachController() {
		if (spatial != null) {
			spatial.removeController(this);
		}
	}
}
