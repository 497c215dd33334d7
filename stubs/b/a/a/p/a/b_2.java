package b.a.a.p.a;

/** Stand-in for the engine's Android configuration; g is one of its settings, kept as given. */
public class b_2 {
	public int g;
}
