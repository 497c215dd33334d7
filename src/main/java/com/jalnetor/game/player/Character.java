package com.jalnetor.game.player;

import com.badlogic.gdx.math.Vector3;

public class Character {
	public boolean flipped = false;
	public CharacterState[] players;
	public Location anchor;
	public float offset = 0;
	public Settings settings = new Settings();

	public Character() {
		// Two states placed symmetrically at y = 11.9 and y = -11.9, around an anchor at the
		// origin.
		this.players = new CharacterState[2];
		this.players[0] = new CharacterState(new Vector3(0.0f, 11.9f, 0.0f));
		this.players[1] = new CharacterState(new Vector3(0.0f, -11.9f, 0.0f));

		this.anchor = new Location(new Vector3(0.0f, 0.0f, 0.0f));
	}

	/**
	 * Builds a new vector (x, z, -y); for example x=1, y=2, z=3 gives (1, 3, -2).
	 */
	public Vector3 swapYZ(Vector3 v) {
		return new Vector3(v.x, v.z, -v.y);
	}
}
