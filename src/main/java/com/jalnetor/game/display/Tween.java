/*
 * Interpolates from start to target, advancing elapsed by step per call, clamped at 1.
 */
package com.jalnetor.game.display;

import com.badlogic.gdx.math.MathUtils;

public class Tween {
	float from;
	float to;
	float step;
	float elapsed;
	
	public Tween(float from, float to, float step) {
		this.from = from;
		this.to = to;
		this.step = step;
	}
	
	public float advance() {
		elapsed += step;
		if (elapsed > 1.0f)
			elapsed = 1.0f;
		return MathUtils.lerp(from, to, elapsed);
	}
	
	public float setTarget(float t) {
		// A new target restarts from the old target, not the current value.
		if (t != to)
			restart(to, t);
		return advance();
	}
	
	public void restart(float from, float to) {
		this.from = from;
		this.to = to;
		this.elapsed = 0.0f;
	}
}
