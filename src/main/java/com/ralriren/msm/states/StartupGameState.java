package com.ralriren.msm.states;

import com.jme.renderer.Renderer;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.BlendState;
import com.jme.scene.state.RenderState;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.jmex.game.state.GameState;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.utils.Font;

import java.io.IOException;

/**
 * A screen of centred lines of text in one of the game's fonts on a white background, like the
 * messages shown while the game starts. The scene is made on the thread that draws, at the first
 * update, and setText may be called from any thread.
 */
public class StartupGameState extends GameState
{
	private final String fontName;
	private volatile String text;
	private String shownText;
	private Font font;
	protected final Node rootNode;
	/** The lines of text, centred on the screen's middle */
	protected final Node textNode;
	/** The height of the lines of text in pixels */
	protected float textHeight;
	
	public StartupGameState(String name, String text, String font)
	{
		setName(name);
		this.text = text;
		this.fontName = font;
		rootNode = new Node(name + " root");
		textNode = new Node(name + " text");
		rootNode.setRenderQueueMode(Renderer.QUEUE_ORTHO);
		rootNode.setLightCombineMode(Spatial.LightCombineMode.Off);
	}
	
	public void setText(String text)
	{
		this.text = text;
	}
	
	public void update(float tpf)
	{
		if (font == null) init();
		String newText = text;
		if (!newText.equals(shownText))
		{
			shownText = newText;
			showText(newText);
		}
		rootNode.updateGeometricState(tpf, true);
	}
	
	private void init()
	{
		try
		{
			font = (Font) ResourceManager.getInstance().load("font", fontName, null);
		}
		catch (IOException e)
		{
			throw new MsmGameStateException(e);
		}
		DisplaySystem display = DisplaySystem.getDisplaySystem();
		Quad background = new Quad("background", display.getWidth(), display.getHeight());
		background.setLocalTranslation(display.getWidth() / 2f, display.getHeight() / 2f, 0);
		rootNode.attachChild(background);
		BlendState blend = display.getRenderer().createBlendState();
		blend.setBlendEnabled(true);
		blend.setSourceFunction(BlendState.SourceFunction.SourceAlpha);
		blend.setDestinationFunction(BlendState.DestinationFunction.OneMinusSourceAlpha);
		textNode.setRenderState(blend);
		textNode.setLocalTranslation(display.getWidth() / 2f, display.getHeight() / 2f, 0);
		rootNode.attachChild(textNode);
	}
	
	private void showText(String text)
	{
		// The old lines' textures are removed from the card
		for (int i = 0; i < textNode.getQuantity(); i++)
		{
			((TextureState) textNode.getChild(i).getRenderState(RenderState.RS_TEXTURE)).deleteAll(true);
		}
		textNode.detachAllChildren();
		String[] lines = text.split("\n");
		float y = 0;
		for (int i = 0; i < lines.length; i++)
		{
			TextureState ts = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
			ts.setTexture(font.createTexture(lines[i]));
			int width = ts.getTexture().getImage().getWidth();
			int height = ts.getTexture().getImage().getHeight();
			Quad line = new Quad(lines[i], width, height);
			line.setRenderState(ts);
			if (i == 0) y = lines.length * height / 2f;
			y -= height;
			line.setLocalTranslation(0, y + height / 2f, 0);
			textNode.attachChild(line);
			textHeight = lines.length * height;
		}
		rootNode.updateRenderState();
	}
	
	public void render(float tpf)
	{
		DisplaySystem.getDisplaySystem().getRenderer().draw(rootNode);
	}
	
	public void cleanup()
	{
	}
}
