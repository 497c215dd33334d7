/*
 * Holds region and camera distance and height; ready is true after construction and after set,
 * which replaces all three.
 */
package com.jalnetor.game.player;

public class UnitSettings {
	public boolean ready = false;
	public String region = "US";
	public float cameraDistance = 30.0F;
	public float cameraHeight = 9.0F;

	public UnitSettings() {
		this.ready = true;
	}

	public void set(String region, float cameraDistance, float cameraHeight) {
		this.region = region;
		this.cameraDistance = cameraDistance;
		this.cameraHeight = cameraHeight;
		this.ready = true;
	}
}
