package com.badlogic.gdx.math;

/**
 * Stand-in for the engine's quaternion, the rotation of a node: f(axis, degrees) sets it.
 */
public class Quaternion {
	public float x, y, z, w = 1;

	public Quaternion f(j axis, float degrees) {
		float length = axis.j();
		if (length == 0) {
			return set(0, 0, 0, 1);
		}
		double half = Math.toRadians(degrees) / 2;
		float s = (float) Math.sin(half) / length;
		return set(axis.a * s, axis.b * s, axis.c * s, (float) Math.cos(half));
	}

	public Quaternion set(float x, float y, float z, float w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
		return this;
	}
}
