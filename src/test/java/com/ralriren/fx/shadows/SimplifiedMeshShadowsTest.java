package com.ralriren.fx.shadows;

import static org.junit.Assert.assertEquals;

import com.jme.light.DirectionalLight;
import com.jme.math.FastMath;
import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.TriMesh;
import com.jme.scene.state.LightState;
import com.jme.system.DisplaySystem;
import com.jme.system.dummy.DummyDisplaySystem;
import com.jme.system.dummy.DummySystemProvider;
import com.jme.util.geom.BufferUtils;

import java.nio.IntBuffer;

import org.junit.Test;

/** The quads of a shadow volume are wound by the mesh's normals as they face in the world. */
public class SimplifiedMeshShadowsTest
{
	/** The volume's indices of a square whose normals point along z by normalZ, its parent turned about y. */
	private static IntBuffer volumeIndices(float normalZ, float turn)
	{
		TriMesh mesh = new TriMesh("square", BufferUtils.createFloatBuffer(0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0),
				BufferUtils.createFloatBuffer(0, 0, normalZ, 0, 0, normalZ, 0, 0, normalZ, 0, 0, normalZ), null, null,
				BufferUtils.createIntBuffer(0, 1, 2, 0, 2, 3));
		Node parent = new Node("parent");
		parent.attachChild(mesh);
		parent.getLocalRotation().fromAngleAxis(turn, Vector3f.UNIT_Y);
		parent.updateGeometricState(0, true);
		DirectionalLight light = new DirectionalLight();
		light.setDirection(new Vector3f(0, 0, -1));
		light.setShadowCaster(true);
		LightState lights = DisplaySystem.getDisplaySystem().getRenderer().createLightState();
		lights.attach(light);
		SimplifiedMeshShadows shadows = new SimplifiedMeshShadows(mesh);
		shadows.createGeometry(lights);
		return shadows.getShadowVolume(light).getIndexBuffer();
	}

	@Test
	public void turnedMeshIsWoundByItsWorldNormals()
	{
		DisplaySystem.setSystemProvider(new DummySystemProvider(new DummyDisplaySystem()));
		assertEquals(volumeIndices(-1, 0), volumeIndices(1, FastMath.PI));
	}
}
