/*
 * Keeps an int array and saves or loads it through jME's export capsules under the key
 * "heightMap"; the getters expose its length and the array itself.
 */
package com.ralriren.terrain;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;

import java.io.IOException;

/**
 * One row of integer samples along x, as a track's heights or features are kept.
 */
public class ImageHeightMap implements Savable
{
	private int[] heightMap;

	public ImageHeightMap()
	{
	}

	public ImageHeightMap(int[] heightMap)
	{
		// The array is kept as given, so later changes by the caller show here.
		this.heightMap = heightMap;
	}

	public int getXsize()
	{
		// Needs an array, from the constructor or read.
		return heightMap.length;
	}

	public int[] getHeightMap()
	{
		return heightMap;
	}

	public void write(JMEExporter e) throws IOException
	{
		OutputCapsule c = e.getCapsule(this);
		c.write(heightMap, "heightMap", null);
	}

	public void read(JMEImporter im) throws IOException
	{
		InputCapsule c = im.getCapsule(this);
		// When the capsule has no "heightMap" entry, the array becomes null.
		heightMap = c.readIntArray("heightMap", null);
	}

	@SuppressWarnings("rawtypes")
	public Class getClassTag()
	{
		return getClass();
	}
}
