package com.ralriren.msm.loaders;

import com.jme.image.Image;
import com.jme.util.TextureManager;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

/**
 * Loads an image file as the engine's image data (type "image"), without making a texture.
 */
public class ImageLoader extends ResourceLoader
{
	public ImageLoader()
	{
		super("image", "png", "tga", "jpg");
	}

	public Image load(URL url, Properties properties) throws IOException
	{
		Image image = TextureManager.loadImage(url, true);
		if (image == null)
		{
			throw new IOException("Cannot load image " + url);
		}
		return image;
	}
}
