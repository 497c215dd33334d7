package b.a.a.r.r;

import b.a.a.r.r.n.c;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.a_2;

/**
 * Stand-in for the engine's model instance: its own copies of the model's materials and nodes
 * (b_4, the top-level nodes), its transform d, and j(id) its material with that id.
 */
public class g {
	public final Matrix4 d = new Matrix4();
	public final a_2<c> b_4 = new a_2<>();
	public final a_2<b.a.a.r.r.d> materials = new a_2<>();
	public final e model;

	public g(e model) {
		this.model = model;
		for (b.a.a.r.r.d material : model.materials) {
			materials.a(new b.a.a.r.r.d(material));
		}
		for (c node : model.nodes) {
			c copy = node.copy(this);
			copy.d(true);
			b_4.a(copy);
		}
	}

	public b.a.a.r.r.d j(String id) {
		for (b.a.a.r.r.d material : materials) {
			if (material.id.equals(id)) {
				return material;
			}
		}
		return null;
	}
}
