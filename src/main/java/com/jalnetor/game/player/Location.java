package com.jalnetor.game.player;

import com.badlogic.gdx.math.j;

/**
 * Stores the given vector by reference; later changes to it show through position.
 */
public class Location {
	public j position;

	public Location(j position) {
		this.position = position;
		new j(0.0f, 0.0f, 0.0f);
	}
}
