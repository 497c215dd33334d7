package b.a.a.r.r;

import b.a.a.r.r.n.c;

import com.badlogic.gdx.utils.a_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the engine's model: its nodes, materials and animations (id to duration in
 * seconds); a() disposes it.
 */
public class e {
	public final a_2<c> nodes = new a_2<>();
	public final a_2<d> materials = new a_2<>();
	public final Map<String, Float> animations = new HashMap<>();
	public boolean disposed;

	public void a() {
		disposed = true;
	}
}
