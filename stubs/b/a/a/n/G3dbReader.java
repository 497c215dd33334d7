package b.a.a.n;

import b.a.a.r.r.d;
import b.a.a.r.r.e;
import b.a.a.r.r.n.c;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the engine stand-in: reads a model from the engine's binary model layout (.g3db, UBJSON
 * holding version, id, meshes, materials, nodes and animations). Meshes are skipped, as nothing
 * is drawn; a material keeps its diffuse colour; an animation's duration is its last keytime.
 */
final class G3dbReader {
	private final PushbackInputStream pushback;
	private final DataInputStream in;

	private G3dbReader(InputStream stream) {
		pushback = new PushbackInputStream(new BufferedInputStream(stream));
		in = new DataInputStream(pushback);
	}

	static e read(InputStream stream) throws IOException {
		Map<?, ?> root = (Map<?, ?>) new G3dbReader(stream).value(-1);
		e model = new e();
		for (Object item : list(root.get("materials"))) {
			Map<?, ?> data = (Map<?, ?>) item;
			d material = new d();
			material.id = (String) data.get("id");
			float[] diffuse = floats(data.get("diffuse"));
			if (diffuse != null) {
				float opacity = data.get("opacity") == null ? 1 : ((Number) data.get("opacity")).floatValue();
				material.k(new b.a.a.r.r.k.b_2(b.a.a.r.r.k.b_2.e, diffuse[0], diffuse[1], diffuse[2], opacity));
			}
			model.materials.a(material);
		}
		for (Object item : list(root.get("nodes"))) {
			c node = node((Map<?, ?>) item, model);
			node.d(true);
			model.nodes.a(node);
		}
		for (Object item : list(root.get("animations"))) {
			Map<?, ?> data = (Map<?, ?>) item;
			float duration = 0;
			for (Object bone : list(data.get("bones"))) {
				for (Object keyframe : list(((Map<?, ?>) bone).get("keyframes"))) {
					duration = Math.max(duration, ((Number) ((Map<?, ?>) keyframe).get("keytime")).floatValue() / 1000f);
				}
			}
			model.animations.put((String) data.get("id"), duration);
		}
		return model;
	}

	private static c node(Map<?, ?> data, e model) {
		c node = new c();
		node.a = (String) data.get("id");
		float[] values = floats(data.get("translation"));
		if (values != null) {
			node.d.t(values);
		}
		values = floats(data.get("rotation"));
		if (values != null) {
			node.e.set(values[0], values[1], values[2], values[3]);
		}
		values = floats(data.get("scale"));
		if (values != null) {
			node.f.t(values);
		}
		for (Object part : list(data.get("parts"))) {
			Object id = ((Map<?, ?>) part).get("materialid");
			for (d material : model.materials) {
				if (material.id.equals(id)) {
					node.parts.add(material);
				}
			}
		}
		for (Object child : list(data.get("children"))) {
			node.addChild(node((Map<?, ?>) child, model));
		}
		return node;
	}

	private static List<?> list(Object value) {
		return value == null ? Collections.emptyList() : (List<?>) value;
	}

	private static float[] floats(Object value) {
		if (value == null) {
			return null;
		}
		List<?> items = (List<?>) value;
		float[] result = new float[items.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((Number) items.get(i)).floatValue();
		}
		return result;
	}

	/** Reads a value of the given type marker, or reads the marker first when type is -1. */
	private Object value(int type) throws IOException {
		if (type < 0) {
			type = in.readByte();
		}
		switch (type) {
			case '{':
				return container(true);
			case '[':
				return container(false);
			case 'S':
			case 'H':
				return string(in.readByte());
			case 'C':
				return (char) in.readByte();
			case 'i':
				return (long) in.readByte();
			case 'U':
				return (long) in.readUnsignedByte();
			case 'I':
				return (long) in.readShort();
			case 'l':
				return (long) in.readInt();
			case 'L':
				return in.readLong();
			case 'd':
				return (double) in.readFloat();
			case 'D':
				return in.readDouble();
			case 'T':
				return true;
			case 'F':
				return false;
			case 'Z':
				return null;
			default:
				throw new IOException("Unknown UBJSON type: " + (char) type);
		}
	}

	/** A string whose length has the given type marker. */
	private String string(int lengthType) throws IOException {
		byte[] bytes = new byte[((Number) value(lengthType)).intValue()];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** An object or array, optionally typed ('$') and counted ('#'). */
	private Object container(boolean object) throws IOException {
		int type = -1, count = -1;
		int marker = in.readByte();
		if (marker == '$') {
			type = in.readByte();
			marker = in.readByte();
		}
		if (marker == '#') {
			count = ((Number) value(-1)).intValue();
		}
		else {
			pushback.unread(marker);
		}
		Map<String, Object> map = new LinkedHashMap<>();
		List<Object> list = new ArrayList<>();
		for (int i = 0; count < 0 || i < count; i++) {
			if (count < 0) {
				int next = in.readByte();
				if (next == (object ? '}' : ']')) {
					break;
				}
				pushback.unread(next);
			}
			if (object) {
				String key = string(in.readByte());
				map.put(key, value(type));
			}
			else {
				list.add(value(type));
			}
		}
		return object ? map : list;
	}
}
