package com.ralriren.msm.statemachine;

import com.jme.input.InputHandler;
import com.jme.renderer.ColorRGBA;
import com.jme.renderer.Renderer;
import com.jme.scene.Spatial;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.BlendState;
import com.jme.system.DisplaySystem;
import com.jmex.game.state.BasicGameState;

/**
 * A black full-screen quad drawn over everything while the StateMachine changes state: setFade
 * sets how far the screen is faded out. The state is active only while the quad shows, and the
 * input handler is disabled meanwhile.
 */
public class FadingTransitionGameState extends BasicGameState
{
	private final InputHandler input;
	private final Quad quad = new Quad("fade");
	private final ColorRGBA color = new ColorRGBA(0, 0, 0, 0);
	private boolean blendSet = false;

	public FadingTransitionGameState(InputHandler input)
	{
		super("FadingTransitionGameState");
		this.input = input;
		quad.setRenderQueueMode(Renderer.QUEUE_ORTHO);
		quad.setZOrder(Integer.MIN_VALUE);
		quad.setLightCombineMode(Spatial.LightCombineMode.Off);
		quad.setDefaultColor(color);
		rootNode.attachChild(quad);
		setActive(false);
	}

	/** @param amount 0 shows the screen, 1 covers it in black */
	public void setFade(float amount)
	{
		color.a = amount;
		if (isActive() != amount > 0)
		{
			setActive(amount > 0);
			input.setEnabled(amount == 0);
		}
	}

	public void render(float tpf)
	{
		DisplaySystem display = DisplaySystem.getDisplaySystem();
		if (!blendSet)
		{
			// Render states are made here, in the rendering thread with the GL context
			BlendState blend = display.getRenderer().createBlendState();
			blend.setBlendEnabled(true);
			blend.setSourceFunction(BlendState.SourceFunction.SourceAlpha);
			blend.setDestinationFunction(BlendState.DestinationFunction.OneMinusSourceAlpha);
			rootNode.setRenderState(blend);
			rootNode.updateRenderState();
			blendSet = true;
		}
		quad.resize(display.getWidth(), display.getHeight());
		quad.setLocalTranslation(display.getWidth() / 2f, display.getHeight() / 2f, 0);
		rootNode.updateGeometricState(tpf, true);
		super.render(tpf);
	}
}
