package com.ralriren.msm.track;

import com.jme.scene.TexCoords;
import com.jme.scene.TriMesh;
import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;
import com.jme.util.geom.BufferUtils;
import com.ralriren.physics.collision.CollisionStructure;
import com.ralriren.terrain.ImageHeightMap;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * A side-view track: one ground height per X_STEP metres (in centimetres) and one feature per
 * sample (FEATURE_START and FEATURE_FINISH mark the start and finish lines). Only the two maps are
 * saved; the collision structure and ground mesh are built from them when first asked for.
 */
public class Track1D implements Savable
{
	/** Metres between two samples. */
	public static final double X_STEP = 0.5;
	/** Metres per height unit. */
	public static final double HEIGHT_SCALE = 0.01;
	public static final int FEATURE_START = 1;
	public static final int FEATURE_FINISH = 2;
	/** Start and finish lines of a track whose feature map marks none, in metres from each end. */
	private static final double DEFAULT_LINE_MARGIN = 10;
	/** Depth of the ground mesh below the lowest ground point, in metres. */
	private static final float MESH_DEPTH = 30;
	/** Metres covered by one repeat of the ground texture. */
	private static final float TEXTURE_SIZE = 8;

	private ImageHeightMap heightMap;
	private ImageHeightMap featureMap;
	private CollisionStructure collisionStructure;
	private TriMesh groundMesh;

	public Track1D()
	{
	}

	public Track1D(ImageHeightMap heightMap, ImageHeightMap featureMap)
	{
		this.heightMap = heightMap;
		this.featureMap = featureMap;
	}

	public ImageHeightMap getOriginalHeightMap()
	{
		return heightMap;
	}

	public ImageHeightMap getOriginalFeatureMap()
	{
		return featureMap;
	}

	public CollisionStructure getCollisionStructure()
	{
		if(collisionStructure == null)
		{
			int[] h = heightMap.getHeightMap();
			double[] heights = new double[h.length];
			for(int i = 0; i < h.length; i++)
			{
				heights[i] = h[i] * HEIGHT_SCALE;
			}
			collisionStructure = new CollisionStructure(heights, X_STEP);
		}
		return collisionStructure;
	}

	/** The ground height in metres at x metres. */
	public double getHeightAt(double x)
	{
		return getCollisionStructure().getHeightAt(x);
	}

	/** Length of the track in metres. */
	public double getLength()
	{
		return (heightMap.getXsize() - 1) * X_STEP;
	}

	public double getStartX()
	{
		return findFeature(FEATURE_START, DEFAULT_LINE_MARGIN);
	}

	public double getFinishX()
	{
		return findFeature(FEATURE_FINISH, getLength() - DEFAULT_LINE_MARGIN);
	}

	private double findFeature(int feature, double otherwise)
	{
		int[] f = featureMap.getHeightMap();
		for(int i = 0; i < f.length; i++)
		{
			if(f[i] == feature)
			{
				return i * X_STEP;
			}
		}
		return otherwise;
	}

	/**
	 * The ground seen from the side in the z = 0 plane: a strip from the ground line down to
	 * MESH_DEPTH below its lowest point, texture coordinates in TEXTURE_SIZE metre repeats.
	 */
	public TriMesh getGroundMesh()
	{
		if(groundMesh != null)
		{
			return groundMesh;
		}
		int[] h = heightMap.getHeightMap();
		int n = h.length;
		int min = Integer.MAX_VALUE;
		for(int v : h)
		{
			min = Math.min(min, v);
		}
		float bottom = (float) (min * HEIGHT_SCALE) - MESH_DEPTH;
		FloatBuffer vertices = BufferUtils.createVector3Buffer(2 * n);
		FloatBuffer normals = BufferUtils.createVector3Buffer(2 * n);
		FloatBuffer tex = BufferUtils.createVector2Buffer(2 * n);
		IntBuffer indices = BufferUtils.createIntBuffer(6 * (n - 1));
		for(int i = 0; i < n; i++)
		{
			float x = (float) (i * X_STEP);
			float y = (float) (h[i] * HEIGHT_SCALE);
			vertices.put(x).put(y).put(0).put(x).put(bottom).put(0);
			normals.put(0).put(0).put(1).put(0).put(0).put(1);
			tex.put(x / TEXTURE_SIZE).put(y / TEXTURE_SIZE).put(x / TEXTURE_SIZE).put(bottom / TEXTURE_SIZE);
			if(i < n - 1)
			{
				int t = 2 * i;
				indices.put(t).put(t + 1).put(t + 3).put(t).put(t + 3).put(t + 2);
			}
		}
		groundMesh = new TriMesh("ground", vertices, normals, null, new TexCoords(tex), indices);
		groundMesh.updateModelBound();
		return groundMesh;
	}

	public void write(JMEExporter e) throws IOException
	{
		OutputCapsule c = e.getCapsule(this);
		c.write(heightMap, "heightMap", null);
		c.write(featureMap, "featureMap", null);
	}

	public void read(JMEImporter im) throws IOException
	{
		InputCapsule c = im.getCapsule(this);
		heightMap = (ImageHeightMap) c.readSavable("heightMap", null);
		featureMap = (ImageHeightMap) c.readSavable("featureMap", null);
	}

	@SuppressWarnings("rawtypes")
	public Class getClassTag()
	{
		return getClass();
	}
}
