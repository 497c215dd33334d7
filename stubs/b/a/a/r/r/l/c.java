package b.a.a.r.r.l;

import com.badlogic.gdx.math.j;

/** Stand-in for the engine's directional light: its colour and normalised direction. */
public class c {
	public final b.a.a.r.b_2 color = new b.a.a.r.b_2(1, 1, 1, 1);
	public final j direction = new j(0, -1, 0);

	public c c(float red, float green, float blue, float directionX, float directionY, float directionZ) {
		color.set(red, green, blue, 1);
		direction.r(directionX, directionY, directionZ).p();
		return this;
	}

	public c a(b.a.a.r.b_2 newColor) {
		color.set(newColor.r, newColor.g, newColor.b, newColor.a);
		return this;
	}
}
