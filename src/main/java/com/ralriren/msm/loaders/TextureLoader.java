package com.ralriren.msm.loaders;

import com.jme.image.Texture;
import com.jme.util.TextureManager;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

/**
 * Loads an image file as a texture (type "texture"). The property "textureMinFilter" picks the
 * minification filter by the engine's old numbers: 0 none, 1 nearest, 2 linear, 3 nearest
 * nearest, 4 nearest linear, 5 linear nearest, 6 linear linear; linear without mipmaps when
 * absent.
 */
public class TextureLoader extends ResourceLoader
{
	private static final Texture.MinificationFilter[] FILTERS =
	{
		Texture.MinificationFilter.NearestNeighborNoMipMaps,
		Texture.MinificationFilter.NearestNeighborNoMipMaps,
		Texture.MinificationFilter.BilinearNoMipMaps,
		Texture.MinificationFilter.NearestNeighborNearestMipMap,
		Texture.MinificationFilter.NearestNeighborLinearMipMap,
		Texture.MinificationFilter.BilinearNearestMipMap,
		Texture.MinificationFilter.Trilinear };

	public TextureLoader()
	{
		super("texture", "png", "tga", "jpg");
	}

	public Texture load(URL url, Properties properties) throws IOException
	{
		int filter = 2;
		if (properties != null && properties.getProperty("textureMinFilter") != null)
		{
			filter = Integer.parseInt(properties.getProperty("textureMinFilter"));
		}
		Texture texture = TextureManager.loadTexture(url, FILTERS[filter], Texture.MagnificationFilter.Bilinear);
		if (texture == null)
		{
			throw new IOException("Cannot load texture " + url);
		}
		return texture;
	}
}
