package b.a.a.r.r;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the engine's attribute set: k(attribute) sets the one of its type. */
public class b_2 {
	public final Map<Long, Attribute> attributes = new LinkedHashMap<>();

	public void k(Attribute attribute) {
		attributes.put(attribute.type, attribute);
	}
}
