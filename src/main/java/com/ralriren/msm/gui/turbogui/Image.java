/*
 * Shows a named image on a textured quad that stays hidden until the image is loaded. The
 * constructors and setImage only record the name and clear the loaded flag. The next
 * updateGeometricState loads the texture through the ResourceManager with the loader properties,
 * records its pixel size, shows the quad and sizes it. Every setSize calls resizeImage again, so
 * the quad follows the widget, either filling it or keeping the texture's proportions.
 */
package com.ralriren.msm.gui.turbogui;

import com.jme.image.Texture;
import com.jme.scene.Spatial;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.TexturedQuad;
import com.ralriren.msm.loaders.ResourceManager;

import java.io.IOException;
import java.util.Properties;

/**
 * An image by name, loaded as a texture at the widget's next update (after its loader
 * properties have been edited). It fills its size when stretched, else keeps its proportions
 * inside it.
 */
public class Image extends BaseWidget
{
	private static final long serialVersionUID = 1L;
	private TexturedQuad quad;
	private String imageName;
	/**
	 * Set before the load, so if the load throws, the flag stays true and the load is not tried
	 * again on later updates.
	 */
	private boolean loaded = false;
	private boolean stretch;
	private Properties loaderProperties;
	/**
	 * The texture's pixel size, 1 by 1 until loaded, so an unstretched image is a square of the
	 * smaller side before then.
	 */
	private float imageWidth = 1;
	private float imageHeight = 1;

	public Image(String name)
	{
		this(name, null, 1, false);
	}

	public Image(String name, String imageName, float size)
	{
		this(name, imageName, size, false);
	}

	public Image(String name, String imageName, float size, boolean stretch)
	{
		super(name, size, size);
		this.imageName = imageName;
		this.stretch = stretch;
		quad = new TexturedQuad(name + "Quad");
		// Kept hidden until a texture is set, so the bare quad is not drawn.
		quad.setCullHint(Spatial.CullHint.Always);
		attachChild(quad);
		resizeImage();
	}

	/** The properties the image is loaded with; edit them before the image is shown. */
	public Properties editLoaderProperties()
	{
		if (loaderProperties == null)
		{
			loaderProperties = new Properties();
		}
		return loaderProperties;
	}

	public void setImage(String imageName)
	{
		this.imageName = imageName;
		loaded = false;
	}

	@Override
	public void updateGeometricState(float time, boolean initiator)
	{
		if (!loaded && imageName != null)
		{
			loaded = true;
			Texture texture;
			try
			{
				texture = (Texture)ResourceManager.getInstance().load("texture", imageName, loaderProperties);
			}
			catch (IOException e)
			{
				throw new IllegalStateException("Cannot load image " + imageName, e);
			}
			imageWidth = texture.getImage().getWidth();
			imageHeight = texture.getImage().getHeight();
			quad.setTexture(texture, false);
			quad.setCullHint(Spatial.CullHint.Inherit);
			resizeImage();
		}
		super.updateGeometricState(time, initiator);
	}

	@Override
	public void setSize(float width, float height)
	{
		super.setSize(width, height);
		resizeImage();
	}

	private void resizeImage()
	{
		if (stretch)
		{
			quad.resize(getWidth(), getHeight());
		}
		else
		{
			// The largest scale at which the whole texture fits. For example, a 200x100 image in a
			// 1x1 widget gives min(0.005, 0.01) = 0.005, which makes a 1 x 0.5 quad.
			float scale = Math.min(getWidth() / imageWidth, getHeight() / imageHeight);
			quad.resize(imageWidth * scale, imageHeight * scale);
		}
	}
}
