package b.a.a;

/**
 * Stand-in for the engine's input processor interface: e / n key down / up, d key typed, f / i /
 * m touch down / up / dragged, h mouse moved, j scrolled.
 */
public interface d {
	boolean e(int keycode);

	boolean n(int keycode);

	boolean d(char character);

	boolean f(int screenX, int screenY, int pointer, int button);

	boolean i(int screenX, int screenY, int pointer, int button);

	boolean m(int screenX, int screenY, int pointer);

	boolean h(int screenX, int screenY);

	boolean j(float amountX, float amountY);
}
