package b.a.a.r.r;

import b.a.a.r.i;

/**
 * Stand-in for the engine's model batch (plain, nothing is drawn): j begins with a camera, F
 * renders instances in an environment, e ends, a disposes it.
 */
public class f {
	public boolean disposed;

	public void j(i camera) {
	}

	public void F(Iterable<g> instances, c environment) {
	}

	public void e() {
	}

	public void a() {
		disposed = true;
	}
}
