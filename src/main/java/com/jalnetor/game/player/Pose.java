/*
 * Angle plus position and orientation vectors, all starting at zero.
 */
package com.jalnetor.game.player;

import com.badlogic.gdx.math.Vector3;

public class Pose {
	public float angle = 0;
	public Vector3 position = new Vector3();
	public Vector3 orientation = new Vector3();
}
