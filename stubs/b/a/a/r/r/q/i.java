package b.a.a.r.r.q;

import b.a.a.r.r.d;
import b.a.a.r.r.e;
import b.a.a.r.r.n.c;

/**
 * Stand-in for the engine's model builder: d(...) makes a cylinder model, one node of that size
 * with the given material (no mesh is built, as nothing is drawn).
 */
public class i {
	public e d(float width, float height, float depth, int divisions, d material, long attributes) {
		e model = new e();
		material.id = "cylinder";
		model.materials.a(material);
		c node = new c();
		node.a = "cylinder";
		node.f.r(width, height, depth);
		node.parts.add(material);
		model.nodes.a(node);
		return model;
	}
}
