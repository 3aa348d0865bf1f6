package com.ralriren;

import com.ralriren.utils.math.Quaterniond;
import com.ralriren.utils.math.Vector3d;

/**
 * The world transformation of a physics body, which a {@link NodeFollowingTransformationProvider}
 * copies onto its node.
 */
public interface TransformationProvider
{
	Vector3d getWorldTranslation();

	Quaterniond getWorldRotation();

	Vector3d getWorldScale();
}
