package com.badlogic.gdx.math;

/** Stand-in for the engine's math helpers: g interpolates, a clamps. */
public final class d {
	private d() {
	}

	public static float g(float from, float to, float progress) {
		return from + (to - from) * progress;
	}

	public static float a(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}
}
