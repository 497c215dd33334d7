package b.a.a.o;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the engine's sound (plain, no audio output): z() plays it and gives the new
 * play's id, t and m set that play's first and second setting (volume, pitch), n() stops every
 * play. plays counts the z calls, playing holds the plays not stopped with their settings.
 */
public class b_2 {
	public final String path;
	public int plays;
	public final Map<Long, float[]> playing = new LinkedHashMap<>();

	public b_2(String path) {
		this.path = path;
	}

	public long z() {
		long id = ++plays;
		playing.put(id, new float[] { 1, 1 });
		return id;
	}

	public void t(long id, float value) {
		if (playing.containsKey(id)) {
			playing.get(id)[0] = value;
		}
	}

	public void m(long id, float value) {
		if (playing.containsKey(id)) {
			playing.get(id)[1] = value;
		}
	}

	public void n() {
		playing.clear();
	}
}
