package com.jalnetor.game.player;

import com.badlogic.gdx.math.Vector3;

public class Character {
	public boolean flipped = false;
	public CharacterState[] wheels;
	public Location anchor;
	public float offset = 0;
	public Settings settings = new Settings();

	public Character() {
		// Two states placed symmetrically at y = 11.9 and y = -11.9, around an anchor at the
		// origin.
		this.wheels = new CharacterState[2];
		this.wheels[0] = new CharacterState(new Vector3(0.0f, 11.9f, 0.0f));
		this.wheels[1] = new CharacterState(new Vector3(0.0f, -11.9f, 0.0f));

		this.anchor = new Location(new Vector3(0.0f, 0.0f, 0.0f));
	}

	/**
	 * Builds a new vector (a, c, -b); for example a=1, b=2, c=3 gives (1, 3, -2).
	 */
	public Vector3 swapYZ(Vector3 v) {
		return new Vector3(v.x, v.z, -v.y);
	}
}
