package com.ralriren.gui.widget;

import com.jme.image.Texture;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;

/**
 * A quad for widgets whose texture is put on at its next update. Render states are made there,
 * on the thread that draws, however early the widget was built. A texture the quad owns (drawn
 * text) is deleted from the card when it is replaced.
 */
public class TexturedQuad extends Quad
{
	private static final long serialVersionUID = 1L;
	private TextureState textureState;
	private Texture texture;
	private Texture pending;
	private boolean pendingOwned;
	private boolean owned;
	private boolean changed = false;

	public TexturedQuad(String name)
	{
		super(name, 1, 1);
	}

	public void setTexture(Texture texture, boolean owned)
	{
		pending = texture;
		pendingOwned = owned;
		changed = true;
	}

	@Override
	public void updateGeometricState(float time, boolean initiator)
	{
		if (changed)
		{
			changed = false;
			if (textureState == null)
			{
				textureState = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
				textureState.setEnabled(true);
				setRenderState(textureState);
			}
			if (owned && texture != null && texture.getTextureId() != 0)
			{
				textureState.deleteTextureId(texture.getTextureId());
			}
			texture = pending;
			owned = pendingOwned;
			textureState.setTexture(texture);
			updateRenderState();
		}
		super.updateGeometricState(time, initiator);
	}
}
