// Stand-in for the PanoramaGL renderer (not served on Maven Central): the six faces of a cube
// panorama, as PanoramaActivity names them.
package com.panoramagl.enumerations;

public enum PLCubeFaceOrientation {
	PLCubeFaceOrientationFront,
	PLCubeFaceOrientationRight,
	PLCubeFaceOrientationBack,
	PLCubeFaceOrientationLeft,
	PLCubeFaceOrientationUp,
	PLCubeFaceOrientationDown
}
