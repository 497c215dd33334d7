/*
 * Holds a count, min and max values, a validity flag and a point, starting zeroed and invalid.
 */
package com.jalnetor.game.player;

import com.badlogic.gdx.math.Vector3;

public class Reading {
	public int count;
	public float minValue;
	public float maxValue;
	public boolean valid;
	public Vector3 point;
	
	public Reading() {
		this.count = 0;
		this.minValue = 0.0f;
		this.maxValue = 0.0f;
		this.valid = false;
		
		this.point = new Vector3();
	}
}
