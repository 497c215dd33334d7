package b.a.a.r.r.k;

import b.a.a.r.r.Attribute;

/**
 * Stand-in for the engine's colour attribute: types e (diffuse), f (specular) and j (ambient
 * light); d is its colour; g(color) makes a diffuse one.
 */
public class b_2 extends Attribute {
	public static final long e = 1, f = 2, j = 4;

	public final b.a.a.r.b_2 d;

	public b_2(long type, float red, float green, float blue, float alpha) {
		this(type, new b.a.a.r.b_2(red, green, blue, alpha));
	}

	public b_2(long type, b.a.a.r.b_2 color) {
		super(type);
		d = new b.a.a.r.b_2(color);
	}

	public static b_2 g(b.a.a.r.b_2 color) {
		return new b_2(e, color);
	}
}
