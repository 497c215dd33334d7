package b.a.a.r.r;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the engine's environment: attributes plus the lights that o(light) adds. */
public class c extends b_2 {
	public final List<b.a.a.r.r.l.c> lights = new ArrayList<>();

	public c o(b.a.a.r.r.l.c light) {
		lights.add(light);
		return this;
	}
}
