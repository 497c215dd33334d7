/*
 * Groups one player's mutable state; the constructor keeps the given position by reference and
 * starts the player active in the prepare phase, with zero velocity.
 */
package com.jalnetor.game.player;

import com.badlogic.gdx.math.Vector3;
import com.jalnetor.game.TennisScreen.PlayerMotion;

public class CharacterState {
	public Vector3 position;
	public Vector3 velocity;
	public float speed;
	public int state;
	public Reading reading;
	public PlayerMotion phase;
	public boolean active;
	public Costume costume;
	public Pose pose;

	public CharacterState(Vector3 position) {
		this.pose = new Pose();

		this.position = position;
		this.velocity = new Vector3(0.0f, 0.0f, 0.0f);
		this.reading = new Reading();
		this.phase = PlayerMotion.prepare;
		this.active = true;
		this.costume = new Costume();
	}
}
