package b.a.a;

/**
 * Stand-in for the engine's application listener interface: k create, g(width, height) resize,
 * l render, b pause, c resume, a dispose.
 */
public interface k {
	void k();

	void g(int width, int height);

	void l();

	void b();

	void c();

	void a();
}
