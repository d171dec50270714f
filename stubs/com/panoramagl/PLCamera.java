// Stand-in for the PanoramaGL renderer (not served on Maven Central): the camera of a panorama.
// lookAt keeps the direction it is given; nothing is rendered.
package com.panoramagl;

public class PLCamera {
	private float pitch;
	private float yaw;

	public void lookAt(float pitch, float yaw) {
		this.pitch = pitch;
		this.yaw = yaw;
	}
}
