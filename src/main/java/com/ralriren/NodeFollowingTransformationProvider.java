/*
 * Makes a scene node take its world translation, rotation and scale from a TransformationProvider
 * instead of from its parent. Each of the three update overrides fills the local field from the
 * provider's value and then copies it into the world field, so the node's local values end up
 * equal to its world values.
 */
package com.ralriren;

import com.jme.scene.Node;

/**
 * A node whose world transformation is taken from a {@link TransformationProvider}.
 */
public class NodeFollowingTransformationProvider extends Node
{
    private TransformationProvider provider;

    public NodeFollowingTransformationProvider(TransformationProvider provider)
    {
        super();
        this.provider = provider;
    }

    public NodeFollowingTransformationProvider(String name, TransformationProvider provider)
    {
        super(name);
        this.provider = provider;
    }

    /**
     * The provider must be set before world vectors are updated, since each override dereferences
     * it.
     */
    protected void updateWorldTranslation()
    {
        provider.getWorldTranslation().toVector3f(localTranslation);
        worldTranslation.set(localTranslation);
    }

    protected void updateWorldRotation()
    {
        provider.getWorldRotation().toFloatQuaternion(localRotation);
        worldRotation.set(localRotation);
    }

    protected void updateWorldScale()
    {
        provider.getWorldScale().toVector3f(localScale);
        worldScale.set(localScale);
    }

    public TransformationProvider getProvider()
    {
        return provider;
    }

    public void setProvider(TransformationProvider provider)
    {
        this.provider = provider;
    }
}
