package com.badlogic.gdx.math;

import java.util.Arrays;

/**
 * Stand-in for the engine's 4x4 matrix, column-major in val (translation in val[12..14]). e()
 * resets it; m (scale), j (rotate) and y (translate) multiply it on the right.
 */
public class Matrix4 {
	public final float[] val = new float[16];

	public Matrix4() {
		e();
	}

	public Matrix4 e() {
		Arrays.fill(val, 0);
		val[0] = val[5] = val[10] = val[15] = 1;
		return this;
	}

	public Matrix4 m(float scale) {
		return mul(new Matrix4().set(new j(), new Quaternion(), new j(scale, scale, scale)));
	}

	public Matrix4 j(float axisX, float axisY, float axisZ, float degrees) {
		Quaternion rotation = new Quaternion().f(new j(axisX, axisY, axisZ), degrees);
		return mul(new Matrix4().set(new j(), rotation, new j(1, 1, 1)));
	}

	public Matrix4 y(j translation) {
		return mul(new Matrix4().set(translation, new Quaternion(), new j(1, 1, 1)));
	}

	/** Sets translation * rotation * scale. */
	public Matrix4 set(j t, Quaternion q, j s) {
		float xx = q.x * q.x, yy = q.y * q.y, zz = q.z * q.z;
		float xy = q.x * q.y, xz = q.x * q.z, yz = q.y * q.z;
		float wx = q.w * q.x, wy = q.w * q.y, wz = q.w * q.z;
		float[] m = {
				(1 - 2 * (yy + zz)) * s.a, 2 * (xy + wz) * s.a, 2 * (xz - wy) * s.a, 0,
				2 * (xy - wz) * s.b, (1 - 2 * (xx + zz)) * s.b, 2 * (yz + wx) * s.b, 0,
				2 * (xz + wy) * s.c, 2 * (yz - wx) * s.c, (1 - 2 * (xx + yy)) * s.c, 0,
				t.a, t.b, t.c, 1 };
		System.arraycopy(m, 0, val, 0, 16);
		return this;
	}

	public Matrix4 set(Matrix4 other) {
		System.arraycopy(other.val, 0, val, 0, 16);
		return this;
	}

	/** this = this * other. */
	public Matrix4 mul(Matrix4 other) {
		float[] result = new float[16];
		for (int col = 0; col < 4; col++) {
			for (int row = 0; row < 4; row++) {
				for (int k = 0; k < 4; k++) {
					result[col * 4 + row] += val[k * 4 + row] * other.val[col * 4 + k];
				}
			}
		}
		System.arraycopy(result, 0, val, 0, 16);
		return this;
	}
}
