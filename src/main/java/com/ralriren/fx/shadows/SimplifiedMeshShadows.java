/*
 * Builds stencil shadow volumes for one TriMesh by extruding only its boundary edges, which are
 * the edges that no other triangle holds in the reverse direction, instead of testing which faces
 * point toward each light. For each shadow-casting directional or point light, createGeometry
 * transforms the mesh vertices into world space and finds the boundary edges and one normal per
 * edge. It then hands these to createShadowQuads, which turns every edge into a quad of four
 * vertices and two triangles pushed away from the light. The edge and normal arrays live on the
 * instance and are shared by all lights; they are rebuilt only while a volume's update flag is
 * set.
 */
package com.ralriren.fx.shadows;

import com.jme.light.DirectionalLight;
import com.jme.light.Light;
import com.jme.light.PointLight;
import com.jme.math.Vector3f;
import com.jme.scene.Spatial;
import com.jme.scene.TriMesh;
import com.jme.scene.shadow.MeshShadows;
import com.jme.scene.shadow.ShadowEdge;
import com.jme.scene.shadow.ShadowVolume;
import com.jme.scene.state.LightState;
import com.jme.util.geom.BufferUtils;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

public class SimplifiedMeshShadows extends MeshShadows
{
    private int maxIndex;
    /**
     * Boundary edges, and one normal per edge at the same index, both read from the mesh's
     * model-space buffers.
     */
    private ShadowEdge[] edges = null;
    private Vector3f[] normals = null;

    public SimplifiedMeshShadows(TriMesh tri)
    {
        super(tri);
        // The base class's face and facing data are dropped, and the volumes are built from edges
        // alone.
        faces = null;
        facing = null;
    }

    protected ShadowEdge[] getShadowEdges(IntBuffer indices)
    {
        ArrayList<ShadowEdge> shadowEdges = new ArrayList<ShadowEdge>();

        int p0 = -1;
        int p1 = -1;
        int p2 = -1;
        indices.rewind();
        // The duplicate shares the index data but keeps its own position, so the boundary scans
        // that rewind and read it leave the outer walk over the indices undisturbed.
        IntBuffer tempIndices = indices.duplicate();
        // Indices are read three at a time as one triangle, so the count must be a multiple of
        // three. Each call rescans every triangle, so the cost grows with the square of the
        // triangle count.
        while (indices.hasRemaining())
        {
            p0 = indices.get();
            p1 = indices.get();
            p2 = indices.get();

            ShadowEdge edge = new ShadowEdge(p0, p1);
            if (checkIfEdgeIsOnBoundary(edge, tempIndices))
            {
                shadowEdges.add(edge);
            }

            edge = new ShadowEdge(p1, p2);
            if (checkIfEdgeIsOnBoundary(edge, tempIndices))
                shadowEdges.add(edge);

            edge = new ShadowEdge(p2, p0);
            if (checkIfEdgeIsOnBoundary(edge, tempIndices))
                shadowEdges.add(edge);
        }
        indices.rewind();

        return shadowEdges.toArray(new ShadowEdge[0]);
    }

    protected boolean checkIfEdgeIsOnBoundary(ShadowEdge edge, IntBuffer indexBuffer)
    {
        indexBuffer.rewind();
        while (indexBuffer.hasRemaining())
        {
            int p0 = indexBuffer.get();
            int p1 = indexBuffer.get();
            int p2 = indexBuffer.get();

            // Each test matches a triangle holding the reversed edge. For edge (5,9), a triangle
            // (9,5,x) meets the first test, (x,9,5) the second and (5,x,9) the third; such a
            // shared edge is interior and is not extruded.
            if (edge.p0 == p1 && edge.p1 == p0)
            {
                return false;
            }
            if (edge.p0 == p2 && edge.p1 == p1)
            {
                return false;
            }
            if (edge.p0 == p0 && edge.p1 == p2)
            {
                return false;
            }
        }

        indexBuffer.rewind();
        return true;
    }

    protected Vector3f[] getNormals(ShadowEdge[] edges, FloatBuffer normals)
    {
        Vector3f[] normal;
        // The cached array and its vectors are reused when the edge count is unchanged. In this
        // method normals names the FloatBuffer parameter, while this.normals is the cached array.
        if (this.normals != null && this.normals.length == edges.length)
        {
            normal = this.normals;
        }
        else
        {
            normal = new Vector3f[edges.length];
        }

        for (int i = 0; i < edges.length; i++)
        {
            int p0 = edges[i].p0;
            if (normal[i] == null)
            {
                normal[i] = new Vector3f();
            }
            // An edge's normal is the vertex normal at its first index.
            BufferUtils.populateFromBuffer(normal[i], normals, p0);
        }

        return normal;
    }

    /**
     * World-space copy of the mesh vertices, reallocated only when the vertex buffer's limit
     * changes, and reused for every light in a call.
     */
    private FloatBuffer worldCoords = null;


    @Override
    public void createGeometry(LightState states)
    {
        // With no lights at all, every existing volume is discarded.
        if (states.getQuantity() == 0)
        {
            volumes.clear();
            return;
        }

        final LightState lightStates = states;
        int maxLights = lightStates.getQuantity();

        for (int i = 0; i < maxLights; i++)
        {

            Light l = lightStates.get(i);

            //We only want to do shadows for lights that cast shadows.
            if (!l.isShadowCaster() || (l.getType() != Light.Type.Directional && l.getType() != Light.Type.Point))
                continue;

            ShadowVolume shadowV = getShadowVolume(l);

            // if it didn't exist, create it
            if (shadowV == null) {
                shadowV = new ShadowVolume(l);
                volumes.add(shadowV);
                // A new volume starts flagged for update, so the edges and normals below get built
                // on its first pass.
                shadowV.setUpdate(true);
            }

            // Right now we don't update the volume incrementally when the target
            // mesh changes - we just rebuild the entire thing again
            if (target.getLocalCullHint() != Spatial.CullHint.Always && target.isCastsShadows())
            {

                // Shows the volume again in case an earlier call hid it.
                shadowV.setCullHint(Spatial.CullHint.Dynamic);

                if (worldCoords == null || worldCoords.capacity() != target
                        .getVertexBuffer().limit())
                    worldCoords = BufferUtils.createFloatBuffer(target.getVertexBuffer()
                            .limit());
                // There are three floats per vertex, so a 24-float buffer gives 8 vertices. Each
                // is rotated, then scaled component-wise, then translated by the mesh's world
                // transform.
                int vCount = worldCoords.capacity() / 3;

                for (int it = 0; it < vCount; it++)
                {
                    BufferUtils.populateFromBuffer(compVect, target.getVertexBuffer(),
                            it);
                    target.getWorldRotation().multLocal(compVect)
                            .multLocal(target.getWorldScale()).addLocal(
                            target.getWorldTranslation());
                    BufferUtils.setInBuffer(compVect, worldCoords, it);

                }
                worldCoords.clear();


                // Find the edges that casts shadows
                if (edges == null || shadowV.isUpdate())
                {
                    shadowV.setUpdate(false);
                    edges = getShadowEdges(target.getIndexBuffer());
                    normals = getNormals(edges, target.getNormalBuffer());
                }


                // Each edge needs four vertices of three floats and six indices, so 10 edges take
                // 120 floats and 60 indices. Buffers that are already large enough are reused,
                // with their limits cut to the exact size.
                int edgeQuantity = edges.length;
                FloatBuffer shadowVerts = shadowV.getVertexBuffer();
                if (shadowVerts == null || shadowVerts.capacity() < edgeQuantity * 4 * 3)
                    shadowVerts = BufferUtils.createVector3Buffer(edgeQuantity * 4);
                FloatBuffer shadowNorms = shadowV.getNormalBuffer();
                if (shadowNorms == null || shadowNorms.capacity() < edgeQuantity * 4 * 3)
                    shadowNorms = BufferUtils.createVector3Buffer(edgeQuantity * 4);
                IntBuffer shadowIndices = shadowV.getIndexBuffer();
                if (shadowIndices == null || shadowIndices.capacity() < edgeQuantity * 6)
                    shadowIndices = BufferUtils.createIntBuffer(edgeQuantity * 6);
                shadowVerts.limit(edgeQuantity * 4 * 3);
                shadowNorms.limit(edgeQuantity * 4 * 3);
                shadowIndices.limit(edgeQuantity * 6);

                createShadowQuads(worldCoords, edges, shadowVerts, shadowNorms, shadowIndices, l);

                shadowV.reconstruct(shadowVerts, shadowNorms, null, null, shadowIndices);
                // After the rewind, remaining reads back the limits set above, which gives 4
                // vertices and 2 triangles per edge.
                shadowVerts.rewind();
                shadowV.setVertexCount(shadowVerts.remaining() / 3);
                shadowIndices.rewind();
                shadowV.setTriangleQuantity(shadowIndices.remaining() / 3);


                shadowV.updateModelBound();

                // The shadow lock of the target is mirrored as a lock on the volume.
                if ((target.getLocks() & Spatial.LOCKED_SHADOWS) != 0)
                    shadowV.lock();
            }
            else
            {
                //mesh should no longer be rendered
                shadowV.setCullHint(Spatial.CullHint.Always);
            }
        }
    }

    /**
     * Scratch vectors shared by every instance and overwritten for each edge, so the quad loop
     * allocates nothing.
     */
    static private Vector3f point0 = new Vector3f();
    static private Vector3f point1 = new Vector3f();
    static private Vector3f point2 = new Vector3f();
    static private Vector3f point3 = new Vector3f();
    static private Vector3f direction = new Vector3f();
    static private Vector3f location = new Vector3f();
    static private Vector3f normal = new Vector3f();
    static private Vector3f tempNormal = new Vector3f();

    protected void createShadowQuads(FloatBuffer vertices, ShadowEdge[] edges,
                                     FloatBuffer pVertices, FloatBuffer pNorms, IntBuffer pIndices, Light l)
    {

        // A directional light uses one direction for every vertex. For a point light the direction
        // is recomputed for each endpoint as the unit vector from the light to that point.
        boolean direct = (l.getType() == Light.Type.Directional);
        if (direct)
            direction.set(((DirectionalLight)l).getDirection());
        else
            location.set(((PointLight)l).getLocation());

        for (int i = 0; i < edges.length; i++)
        {
            BufferUtils.populateFromBuffer(point0, vertices, edges[i].p0);
            BufferUtils.populateFromBuffer(point3, vertices, edges[i].p1);
            if (!direct)
                point0.subtract(location, direction).normalizeLocal();
            // Vertices 1 and 2 are endpoints 0 and 3 pushed projectionLength along the direction.
            // The quad order is therefore: first endpoint, its extrusion, the second endpoint's
            // extrusion, second endpoint.
            direction.mult(projectionLength, point1).addLocal(point0);
            if (!direct)
                point3.subtract(location, direction).normalizeLocal();
            point2.set(direction).multLocal(projectionLength).addLocal(point3);

            // Edge i owns vertices 4i to 4i+3 and indices 6i to 6i+5; for example, edge 2 uses
            // vertices 8 to 11 and indices 12 to 17.
            int pI1 = i * 4;
            BufferUtils.setInBuffer(point0, pVertices, pI1);
            BufferUtils.setInBuffer(point1, pVertices, pI1 + 1);
            BufferUtils.setInBuffer(point2, pVertices, pI1 + 2);
            BufferUtils.setInBuffer(point3, pVertices, pI1 + 3);

            // One face normal serves the whole quad: the normalized cross product of the
            // normalized extruded side and the normalized edge, written to all four vertices.
            point1.subtract(point0, normal).normalizeLocal().crossLocal(
                    point3.subtract(point0, tempNormal).normalizeLocal()).normalizeLocal();

            BufferUtils.setInBuffer(normal, pNorms, pI1);
            BufferUtils.setInBuffer(normal, pNorms, pI1 + 1);
            BufferUtils.setInBuffer(normal, pNorms, pI1 + 2);
            BufferUtils.setInBuffer(normal, pNorms, pI1 + 3);

            int pI2 = i * 6;
            // The winding of the two triangles is flipped by the side the edge normal, turned as
            // the mesh is in the world, faces, so quad fronts agree with the volume for the stencil
            // pass.
            if (target.getWorldRotation().mult(normals[i], tempNormal).dot(direction) <= 0)
            {
                // This branch writes triangles (0,1,3) and (3,1,2) in quad order, and the other
                // writes (0,3,1) and (3,2,1). For a point light, the direction tested is the last
                // one set, from the light to the edge's second endpoint.
                pIndices.put(pI2 + 0, pI1 + 0);
                pIndices.put(pI2 + 1, pI1 + 1);
                pIndices.put(pI2 + 2, pI1 + 3);
                pIndices.put(pI2 + 3, pI1 + 3);
                pIndices.put(pI2 + 4, pI1 + 1);
                pIndices.put(pI2 + 5, pI1 + 2);
            }
            else
            {
                pIndices.put(pI2 + 0, pI1 + 0);
                pIndices.put(pI2 + 2, pI1 + 1);
                pIndices.put(pI2 + 1, pI1 + 3);
                pIndices.put(pI2 + 3, pI1 + 3);
                pIndices.put(pI2 + 5, pI1 + 1);
                pIndices.put(pI2 + 4, pI1 + 2);

            }
        }
    }
}
