package com.jalnetor.game.player;

public class Settings {
	public UnitSettings units;
	
	/**
	 * Each Settings owns a separate UnitSettings with region "US", camera distance 30 and camera height 9.
	 */
	public Settings() {
		this.units = new UnitSettings();
	}
}
