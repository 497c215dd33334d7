package b.a.a.r.r.n;

import b.a.a.r.r.g;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.j;
import com.badlogic.gdx.utils.a_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's scene node: a is its id, d its translation, e its rotation, f its
 * scale; m() tells whether it has children, j() gives them, o(child) removes one, d(recursive)
 * recomputes its local and global transforms.
 */
public class c {
	public String a = "";
	public final j d = new j();
	public final Quaternion e = new Quaternion();
	public final j f = new j(1, 1, 1);
	public final Matrix4 localTransform = new Matrix4();
	public final Matrix4 globalTransform = new Matrix4();
	/** The materials of its parts. */
	public final List<b.a.a.r.r.d> parts = new ArrayList<>();
	public c parent;
	private final a_2<c> children = new a_2<>();

	public boolean m() {
		return children.b > 0;
	}

	public Iterable<c> j() {
		return children;
	}

	public void addChild(c child) {
		if (child.parent != null) {
			child.parent.o(child);
		}
		child.parent = this;
		children.a(child);
	}

	public boolean o(c child) {
		if (!children.p(child, true)) {
			return false;
		}
		child.parent = null;
		return true;
	}

	public void d(boolean recursive) {
		localTransform.set(d, e, f);
		globalTransform.set(localTransform);
		if (parent != null) {
			globalTransform.set(parent.globalTransform).mul(localTransform);
		}
		if (recursive) {
			for (c child : children) {
				child.d(true);
			}
		}
	}

	/** A deep copy whose parts use the instance's materials; its transforms are left to d(true). */
	public c copy(g instance) {
		c copy = new c();
		copy.a = a;
		copy.d.s(d);
		copy.e.set(e.x, e.y, e.z, e.w);
		copy.f.s(f);
		for (b.a.a.r.r.d material : parts) {
			copy.parts.add(instance.j(material.id));
		}
		for (c child : children) {
			copy.addChild(child.copy(instance));
		}
		return copy;
	}
}
