package com.badlogic.gdx.math;

/**
 * Stand-in for the engine's 3-vector: fields a, b, c; the setters and arithmetic change this
 * vector and return it, c() gives a copy.
 */
public class j {
	public float a, b, c;

	public j() {
	}

	public j(float x, float y, float z) {
		r(x, y, z);
	}

	/** Adds v. */
	public j b(j v) {
		return r(a + v.a, b + v.b, c + v.c);
	}

	/** A copy. */
	public j c() {
		return new j(a, b, c);
	}

	/** Length. */
	public float j() {
		return (float) Math.sqrt(a * a + b * b + c * c);
	}

	/** Normalises; a zero vector stays zero. */
	public j p() {
		float length = j();
		return length == 0 ? this : q(1 / length);
	}

	/** Scales by s. */
	public j q(float s) {
		return r(a * s, b * s, c * s);
	}

	public j r(float x, float y, float z) {
		a = x;
		b = y;
		c = z;
		return this;
	}

	public j s(j v) {
		return r(v.a, v.b, v.c);
	}

	/** Sets from the first three values. */
	public j t(float[] values) {
		return r(values[0], values[1], values[2]);
	}

	/** Subtracts v. */
	public j v(j v) {
		return r(a - v.a, b - v.b, c - v.c);
	}

	@Override
	public String toString() {
		return "(" + a + "," + b + "," + c + ")";
	}
}
