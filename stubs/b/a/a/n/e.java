package b.a.a.n;

import b.a.a.h;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the engine's asset manager, for models: S(path, type) queues one, a0() loads what
 * is queued (.g3db files read through b.a.a.h.e) and tells whether all is loaded, H(path, type)
 * gives a loaded one.
 */
public class e {
	private final List<String> queue = new ArrayList<>();
	private final Map<String, Object> loaded = new HashMap<>();

	public <T> void S(String path, Class<T> type) {
		if (type != b.a.a.r.r.e.class) {
			throw new IllegalArgumentException("No loader for " + type.getName());
		}
		if (!loaded.containsKey(path) && !queue.contains(path)) {
			queue.add(path);
		}
	}

	public boolean a0() {
		while (!queue.isEmpty()) {
			String path = queue.remove(0);
			try (InputStream in = h.e.c(path).read()) {
				loaded.put(path, G3dbReader.read(in));
			}
			catch (IOException ex) {
				throw new IllegalStateException("Couldn't load model " + path, ex);
			}
		}
		return true;
	}

	public <T> T H(String path, Class<T> type) {
		Object asset = loaded.get(path);
		if (asset == null) {
			throw new IllegalStateException("Asset not loaded: " + path);
		}
		return type.cast(asset);
	}
}
