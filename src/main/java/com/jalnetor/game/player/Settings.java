package com.jalnetor.game.player;

public class Settings {
	public UnitSettings units;
	
	/**
	 * Each Settings owns a separate UnitSettings with region "US" and size 30 by 9.
	 */
	public Settings() {
		this.units = new UnitSettings();
	}
}
