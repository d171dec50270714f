// Stand-in for the PanoramaGL renderer (not served on Maven Central): a cube panorama. It keeps
// each face image by its orientation (a later image replaces the face's earlier one) and its camera.
package com.panoramagl;

import com.panoramagl.enumerations.PLCubeFaceOrientation;

import java.util.EnumMap;

public class PLCubicPanorama {
	private final EnumMap<PLCubeFaceOrientation, PLImage> faces = new EnumMap<PLCubeFaceOrientation, PLImage>(PLCubeFaceOrientation.class);
	private final PLCamera camera = new PLCamera();

	public void setImage(PLImage image, PLCubeFaceOrientation orientation) {
		faces.put(orientation, image);
	}

	public PLCamera getCamera() {
		return camera;
	}
}
