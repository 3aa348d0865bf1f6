/*
 * Renders a scene with stencil shadows built from SimplifiedMeshShadows volumes. doRender draws
 * the scene first, then generateVolumes builds or refreshes one volume per occluder mesh. Each
 * shadow light in turn then clears the stencil buffer and marks pixels by drawing the volumes and
 * occluders under separate front-face and back-face stencil states. It shades the frame either by
 * adding that light's contribution where no mark is set, or by darkening marked pixels with a
 * screen quad.
 */
package com.ralriren.fx.shadows;

import com.jme.light.Light;
import com.jme.renderer.Renderer;
import com.jme.renderer.pass.ShadowedRenderPass;
import com.jme.scene.Spatial;
import com.jme.scene.TriMesh;
import com.jme.scene.shadow.MeshShadows;
import com.jme.scene.state.LightState;
import com.jme.scene.state.RenderState;

import java.util.ArrayList;

public class SimplifiedShadowedRenderPass extends ShadowedRenderPass
{
    @Override
    protected void generateVolumes()
    {
        // Each occluder gets one SimplifiedMeshShadows, created lazily. Meshes with a shadow lock
        // keep their built volume and are skipped after creation.
        for (int x = 0; x < occluderMeshes.size(); x++)
        {
            TriMesh mesh = occluderMeshes.get(x);
            // Meshes the shadow gate rejects keep whatever volume they already have.
            if (!getShadowGate().shouldUpdateShadows(mesh))
                continue;
            if (!meshes.containsKey(mesh))
                meshes.put(mesh, new SimplifiedMeshShadows(mesh));
            else if ( (mesh.getLocks() & Spatial.LOCKED_SHADOWS) != 0)
                continue;

            MeshShadows shadows = meshes.get(mesh);

            // The RS_LIGHT slot of the mesh states is taken as its LightState.
            shadows.createGeometry((LightState)mesh.states[RenderState.RS_LIGHT]);
        }
    }

    @Override
    public void doRender(Renderer r)
    {
        init();
        // Without shadows the scene is drawn plainly, and volumes are built and drawn only when
        // renderVolume is set.
        if (!renderShadows) {
            renderScene(r);
            if (renderVolume) {
                getShadowLights();
                setupOccluderMeshes();
                generateVolumes();
                drawVolumes(r);
            }

            return;
        } // renderShadows == true from here on down

        getShadowLights();
        setupOccluderMeshes();

        // With no occluder or no shadow light, one plain scene pass is enough.
        if (occluderMeshes.size() == 0 || shadowLights.size() == 0)
        {
            renderScene(r);
            cleanup();
            return;
        }

        int l;
        if (lightingMethod == LightingMethod.Additive) {
            // In the additive base pass, the diffuse and specular terms of the shadow lights are
            // masked and textures are off. The negative polygon offset set afterwards moves later
            // passes over the same geometry toward the viewer in the depth test.
            maskShadowLights(LightState.MASK_DIFFUSE | LightState.MASK_SPECULAR);

            saveEnforcedStates();
            context.enforceState(noTexture);
            renderScene(r);
            replaceEnforcedStates();

            unmaskShadowLights();

            r.setPolygonOffset(0f,-5f);
        } else {
            renderScene(r);
        }

        generateVolumes();

        // Every shadow light is switched off so that each pass below enables only the one it
        // handles; counting down visits the last light first.
        l = shadowLights.size();
        while (--l >= 0)
            shadowLights.get(l).setEnabled(false);

        l = shadowLights.size();
        while (--l >= 0) {
            Light currentLight = shadowLights.get(l);

            r.clearStencilBuffer();
            currentLight.setEnabled(true);

            saveEnforcedStates();
            context.enforceState(noTexture);
            context.enforceState(forTesting);
            context.enforceState(colorDisabled);
            context.enforceState(stencilFrontFaces);
            context.enforceState(cullBackFace);


            // Only the current light's volumes are placed under volumeNode.
            volumeNode.getChildren().clear();
            addShadowVolumes(currentLight);

            volumeNode.updateWorldVectors();
            volumeNode.onDraw(r);

            // The stencil is built in two rounds: front faces under stencilFrontFaces, then back
            // faces under stencilBackFaces. In both rounds the occluders are culled opposite to
            // the volumes, and colour writes stay off throughout.
            context.enforceState(cullFrontFace);
            for (TriMesh mesh : occluderMeshes)
                mesh.onDraw(r);

            context.enforceState(stencilBackFaces);
            context.enforceState(cullFrontFace);
            volumeNode.onDraw(r);

            context.enforceState(cullBackFace);
            for (TriMesh mesh : occluderMeshes)
                mesh.onDraw(r);

            context.enforceState(colorEnabled);
            context.enforceState(forColorPassTesting);
            context.enforceState(cullBackFace);

            if (lightingMethod == LightingMethod.Additive) {
                // The light state is reduced to the current light, and the scene is blended in
                // only where the stencil is unset.
                context.enforceState(lights);
                context.enforceState(blended);

                lights.detachAll();
                lights.attach(currentLight);
                context.enforceState(stencilDrawWhenNotSet);
                renderScene(r);
            } else {
                if (rTexture) {
                    context.enforceState(modblended);
                    context.enforceState(zbufferAlways);
                    context.enforceState(cullBackFace);
                    context.enforceState(noLights);
                    context.enforceState(stencilDrawOnlyWhenSet);

                    // The darkening quad's alpha is one minus the light's ambient alpha, so an
                    // ambient alpha of 0.25 gives 0.75.
                    shadowColor.a = 1f - currentLight.getAmbient().a;
                    shadowQuad.setDefaultColor(shadowColor);

                    r.setOrtho();
                    resetShadowQuad(r);
                    shadowQuad.draw(r);

                    r.unsetOrtho();
                }
            }
            currentLight.setEnabled(false);
            replaceEnforcedStates();
        }

        l = shadowLights.size();
        while (--l >= 0)
            shadowLights.get(l).setEnabled(true);

        // In additive mode with rTexture set, a final scene pass runs with the stencil off and
        // blendTex enforced.
        if (lightingMethod == LightingMethod.Additive && rTexture) {
            saveEnforcedStates();
            context.enforceState(noStencil);
            context.enforceState(colorEnabled);
            context.enforceState(cullBackFace);
            context.enforceState(blendTex);

            renderScene(r);

            replaceEnforcedStates();
        }

        if (renderVolume)
            drawVolumes(r);

        if (lightingMethod == LightingMethod.Additive)
            r.clearPolygonOffset();

        cleanup();
    }
}
