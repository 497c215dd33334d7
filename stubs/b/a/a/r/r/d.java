package b.a.a.r.r;

/** Stand-in for the engine's material: an id and its attributes. */
public class d extends b_2 {
	public String id = "";

	public d(Attribute... attributes) {
		for (Attribute attribute : attributes) {
			k(attribute);
		}
	}

	/** A copy with its own attribute set. */
	public d(d other) {
		id = other.id;
		attributes.putAll(other.attributes);
	}
}
