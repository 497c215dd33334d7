package com.jalnetor.game.player;

import com.badlogic.gdx.math.j;

/**
 * Each Pose allocates its own vectors, so no two instances share them.
 */
public class Pose {
	public float angle = 0;
	public j position = new j();
	public j orientation = new j();
}
