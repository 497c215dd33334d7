package b.a.a.r.r.q;

/**
 * Stand-in for the engine's animation controller over a model instance's animations (no
 * keyframes are applied, as nothing is drawn). w sets a clip, t switches to one, x(delta)
 * advances the current clip g by delta times its speed and, each time it passes an end, counts a
 * loop: the listener's b on a loop, a when the last loop ends. A loop count of -1 never ends. An
 * id the model lacks throws.
 */
public class a_2 {
	/** Listener: a when a clip ends, b when it loops. */
	public interface c {
		void a(b_2 clip);

		void b(b_2 clip);
	}

	/** A clip being played: f is its duration in seconds. */
	public static class b_2 {
		public String id;
		public c listener;
		public float speed, time, f;
		public int loops;
	}

	public final b.a.a.r.r.g target;
	public b_2 g;

	public a_2(b.a.a.r.r.g target) {
		this.target = target;
	}

	public b_2 w(String id, int loops, float speed, c listener) {
		Float duration = target.model.animations.get(id);
		if (duration == null) {
			throw new IllegalArgumentException("Unknown animation: " + id);
		}
		b_2 clip = new b_2();
		clip.id = id;
		clip.loops = loops;
		clip.speed = speed;
		clip.listener = listener;
		clip.f = duration;
		clip.time = speed < 0 ? duration : 0;
		return g = clip;
	}

	/** Without drawing there is nothing to blend over transitionTime: the clip is set at once. */
	public b_2 t(String id, int loops, float speed, c listener, float transitionTime) {
		return w(id, loops, speed, listener);
	}

	public void x(float delta) {
		b_2 clip = g;
		if (clip == null || clip.loops == 0) {
			return;
		}
		clip.time += clip.speed * delta;
		while (clip.loops != 0 && clip.f > 0 && (clip.time > clip.f || clip.time < 0)) {
			clip.time += clip.time < 0 ? clip.f : -clip.f;
			if (clip.loops > 0) {
				clip.loops--;
			}
			if (clip.loops == 0) {
				clip.time = clip.speed < 0 ? 0 : clip.f;
				if (clip.listener != null) {
					clip.listener.a(clip);
				}
			}
			else if (clip.listener != null) {
				clip.listener.b(clip);
			}
		}
	}
}
