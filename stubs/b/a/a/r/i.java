package b.a.a.r;

import com.badlogic.gdx.math.j;

/**
 * Stand-in for the engine's perspective camera (plain, nothing is projected or drawn): a is the
 * position, b the direction, c the up vector, h and i the near and far planes; a(x, y, z) turns
 * it to look at that point.
 */
public class i {
	public final j a = new j();
	public final j b = new j(0, 0, -1);
	public final j c = new j(0, 1, 0);
	public float h = 1, i = 100;

	/** The field of view and viewport would only matter to a projection. */
	public i(float fieldOfView, float viewportWidth, float viewportHeight) {
	}

	public void a(float x, float y, float z) {
		b.r(x, y, z).v(a).p();
	}

	/** Nothing to recompute without a projection. */
	public void b() {
	}

	/** Nothing to recompute without a projection. */
	public void c() {
	}
}
