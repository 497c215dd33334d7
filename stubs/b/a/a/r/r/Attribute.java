package b.a.a.r.r;

/** Stand-in for the engine's material or environment attribute: its type is a bit of a mask. */
public abstract class Attribute {
	public final long type;

	protected Attribute(long type) {
		this.type = type;
	}
}
