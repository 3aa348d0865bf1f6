package com.ralriren.utils.controllers;

/**
 * Told when a controller has finished its current task (a scaling, a move, a fade).
 */
public interface IControllerListener {
	public void controllerTaskFinished(AbstractSpatialController controller);
}
