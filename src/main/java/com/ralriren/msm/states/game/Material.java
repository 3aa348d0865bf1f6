/*
 * Builds one texture state and one material state in the constructor, then attaches both to each
 * spatial passed to apply, so several spatials can share one look.
 */
package com.ralriren.msm.states.game;

import com.jme.image.Texture;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.Spatial;
import com.jme.scene.state.MaterialState;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;

/**
 * The look of an environment's ground: a texture tinted by a colour.
 */
public class Material
{
	private TextureState textureState;
	private MaterialState materialState;

	public Material(Texture texture, ColorRGBA color)
	{
		// Repeat wrap tiles the image where texture coordinates run past its edge instead of
		// stretching the border.
		texture.setWrap(Texture.WrapMode.Repeat);
		textureState = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
		textureState.setTexture(texture);
		materialState = DisplaySystem.getDisplaySystem().getRenderer().createMaterialState();
		materialState.setDiffuse(color);
		materialState.setAmbient(color);
	}

	public void apply(Spatial spatial)
	{
		spatial.setRenderState(textureState);
		spatial.setRenderState(materialState);
		spatial.updateRenderState();
	}
}
