/*
 * Wraps one position vector, stored by reference without copying.
 */
package com.jalnetor.game.player;

import com.badlogic.gdx.math.Vector3;

public class Location {
	public Vector3 position;

	public Location(Vector3 position) {
		this.position = position;
		new Vector3(0.0f, 0.0f, 0.0f);
	}
}
