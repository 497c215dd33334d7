package com.jalnetor.game.player;

public class UnitSettings {
	public boolean ready = false;
	public String region = "US";
	public float width = 30.0F;
	public float height = 9.0F;

	/**
	 * Construction sets ready to true, overriding its false initializer; set keeps it true.
	 */
	public UnitSettings() {
		this.ready = true;
	}

	public void set(String region, float width, float height) {
		this.region = region;
		this.width = width;
		this.height = height;
		this.ready = true;
	}
}
