package com.ralriren.msm.states.game;

import com.jme.image.Texture;
import com.jme.math.Vector3f;
import com.jme.renderer.Renderer;
import com.jme.scene.Node;
import com.jme.scene.Spatial.LightCombineMode;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.BlendState;
import com.jme.scene.state.TextureState;
import com.jme.scene.state.ZBufferState;
import com.jme.system.DisplaySystem;

import java.util.ArrayList;

/**
 * An environment's background: image layers covering the screen behind the race, the first
 * layer farthest away. Each layer repeats sideways and scrolls with the camera by its speed: 0
 * stands still, 1 moves with the ground.
 */
public class Parallax
{
	private Node node = new Node("parallax");
	private ArrayList<Quad> quads = new ArrayList<Quad>();
	private ArrayList<Texture> textures = new ArrayList<Texture>();
	private ArrayList<Float> speeds = new ArrayList<Float>();

	public Parallax()
	{
		Renderer renderer = DisplaySystem.getDisplaySystem().getRenderer();
		node.setRenderQueueMode(Renderer.QUEUE_SKIP);
		node.setLightCombineMode(LightCombineMode.Off);
		ZBufferState zBuffer = renderer.createZBufferState();
		zBuffer.setEnabled(false);
		node.setRenderState(zBuffer);
		BlendState blend = renderer.createBlendState();
		blend.setBlendEnabled(true);
		blend.setSourceFunction(BlendState.SourceFunction.SourceAlpha);
		blend.setDestinationFunction(BlendState.DestinationFunction.OneMinusSourceAlpha);
		blend.setEnabled(true);
		node.setRenderState(blend);
	}

	public void addLayer(Texture texture, float speed)
	{
		Quad quad = new Quad("layer" + quads.size(), 1, 1);
		texture.setWrap(Texture.WrapMode.Repeat);
		TextureState textureState = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
		textureState.setTexture(texture);
		quad.setRenderState(textureState);
		node.attachChild(quad);
		quads.add(quad);
		textures.add(texture);
		speeds.add(speed);
		node.updateRenderState();
	}

	/**
	 * Sizes the layers to the screen and scrolls them for a camera at x metres showing
	 * visibleWidth metres across.
	 */
	public void update(float cameraX, float visibleWidth)
	{
		DisplaySystem display = DisplaySystem.getDisplaySystem();
		for (int i = 0; i < quads.size(); i++)
		{
			quads.get(i).resize(display.getWidth(), display.getHeight());
			quads.get(i).setLocalTranslation(display.getWidth() / 2f, display.getHeight() / 2f, 0);
			// Texture widths across the screen when the image keeps its proportions at screen height
			float repeats = (display.getWidth() / (float)display.getHeight()) / (textures.get(i).getImage().getWidth() / (float)textures.get(i).getImage().getHeight());
			textures.get(i).setScale(new Vector3f(repeats, 1, 1));
			textures.get(i).setTranslation(new Vector3f(speeds.get(i) * cameraX / visibleWidth * repeats, 0, 0));
		}
		node.updateGeometricState(0, true);
	}

	/** Draws the layers over the whole screen; what is drawn next is drawn in front of them. */
	public void draw(Renderer renderer)
	{
		renderer.setOrtho();
		renderer.draw(node);
		renderer.unsetOrtho();
		renderer.clearZBuffer();
	}
}
