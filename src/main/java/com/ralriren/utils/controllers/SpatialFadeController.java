package com.ralriren.utils.controllers;

import com.jme.renderer.ColorRGBA;
import com.jme.scene.Geometry;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.scene.state.BlendState;
import com.jme.system.DisplaySystem;

import java.util.ArrayList;

/**
 * Fades the colour of every geometry under a spatial through a queue of target colours, each
 * reached linearly over its time. The geometries share this controller's colour object, so a
 * fade shows on all of them; listeners are told when the queue has run out.
 */
public class SpatialFadeController extends AbstractSpatialController {
	private ArrayList<FadeInfo> fadeQueue = new ArrayList<FadeInfo>();
	private FadeInfo currentFade = null;
	private float curTime = 0;
	private ColorRGBA color = new ColorRGBA(1, 1, 1, 1);
	private ColorRGBA beginColor = new ColorRGBA();

	public SpatialFadeController(Spatial spatial) {
		super(spatial);
	}

	/** Gives the spatial alpha blending, so that fading the alpha shows. */
	public void initRenderStates() {
		getSpatial().setRenderState(createAlphaBlendState());
		getSpatial().updateRenderState();
	}

	/** A blend state that mixes by the drawn colour's alpha. */
	public static BlendState createAlphaBlendState() {
		BlendState blend = DisplaySystem.getDisplaySystem().getRenderer().createBlendState();
		blend.setBlendEnabled(true);
		blend.setSourceFunction(BlendState.SourceFunction.SourceAlpha);
		blend.setDestinationFunction(BlendState.DestinationFunction.OneMinusSourceAlpha);
		blend.setEnabled(true);
		return blend;
	}

	@Override
	public void update(float tpf) {
		if (currentFade == null) {
			if (fadeQueue.isEmpty()) {
				return;
			}
			currentFade = fadeQueue.remove(0);
			beginColor.set(color);
			curTime = 0;
			applyColor(getSpatial());
		}
		curTime += tpf;
		float amount = currentFade.time > 0 ? Math.min(curTime / currentFade.time, 1) : 1;
		color.interpolate(beginColor, currentFade.color, amount);
		if (amount >= 1) {
			currentFade = null;
			if (fadeQueue.isEmpty()) {
				done();
			}
		}
	}

	/** Sets the colour at once; a queued fade goes on from it. */
	public void setColor(ColorRGBA color) {
		this.color.set(color);
		beginColor.set(color);
		applyColor(getSpatial());
	}

	/** Queues a fade to the colour, after the fades already queued. */
	public void fadeTo(ColorRGBA color, float time) {
		fadeQueue.add(new FadeInfo(color, time));
	}

	public void clearFadeQueue() {
		fadeQueue.clear();
		currentFade = null;
	}

	@Override
	public void restart() {
		curTime = 0;
		if (currentFade != null) {
			beginColor.set(color);
		}
	}

	private void applyColor(Spatial spatial) {
		if (spatial instanceof Geometry) {
			((Geometry)spatial).setDefaultColor(color);
		} else if (spatial instanceof Node && ((Node)spatial).getChildren() != null) {
			for (Spatial child : ((Node)spatial).getChildren()) {
				applyColor(child);
			}
		}
	}

	private static class FadeInfo {
		ColorRGBA color;
		float time;

		FadeInfo(ColorRGBA color, float time) {
			this.color = new ColorRGBA(color);
			this.time = time;
		}
	}
}
