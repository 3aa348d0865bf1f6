/*
 * Stand-in for com.acarter.scenemonitor.SceneMonitor, a jME scene graph debugging window that no
 * package registry serves. Only the members the project calls; it shows nothing.
 */
package com.acarter.scenemonitor;

import com.jme.renderer.Renderer;
import com.jme.scene.Node;

/**
 * The scene monitor; registered nodes would be listed in its window.
 */
public class SceneMonitor
{
	private static SceneMonitor monitor = new SceneMonitor();

	public static SceneMonitor getMonitor()
	{
		return monitor;
	}

	public void registerNode(Node node, String name)
	{
	}

	public void showViewer(boolean show)
	{
	}

	public void updateViewer(float tpf)
	{
	}

	public void renderViewer(Renderer renderer)
	{
	}
}
