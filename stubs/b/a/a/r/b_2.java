package b.a.a.r;

/**
 * Stand-in for the engine's colour (red, green, blue, alpha from 0 to 1): e is white, f grey;
 * c(x) multiplies the colour, clamped to 1.
 */
public class b_2 {
	public static final b_2 e = new b_2(1, 1, 1, 1);
	public static final b_2 f = new b_2(0.5f, 0.5f, 0.5f, 1);

	public float r, g, b, a;

	public b_2() {
	}

	public b_2(float red, float green, float blue, float alpha) {
		set(red, green, blue, alpha);
	}

	public b_2(b_2 color) {
		set(color.r, color.g, color.b, color.a);
	}

	public b_2 set(float red, float green, float blue, float alpha) {
		r = red;
		g = green;
		b = blue;
		a = alpha;
		return this;
	}

	public b_2 c(float value) {
		return set(Math.min(1, r * value), Math.min(1, g * value), Math.min(1, b * value), Math.min(1, a * value));
	}

	@Override
	public String toString() {
		return String.format("%02x%02x%02x%02x", (int) (255 * r), (int) (255 * g), (int) (255 * b), (int) (255 * a));
	}
}
