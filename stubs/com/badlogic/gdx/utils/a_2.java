package com.badlogic.gdx.utils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Stand-in for the engine's growable array: field b is its size; a adds, b adds all, e tells
 * whether it holds a value, p removes a value, h gets by index. With identity true, e and p
 * compare by reference, else with equals.
 */
public class a_2<T> implements Iterable<T> {
	public int b;
	private Object[] items = new Object[16];

	public void a(T value) {
		if (b == items.length) {
			items = Arrays.copyOf(items, b * 2);
		}
		items[b++] = value;
	}

	public void b(a_2<? extends T> values) {
		for (T value : values) {
			a(value);
		}
	}

	public boolean e(T value, boolean identity) {
		return indexOf(value, identity) >= 0;
	}

	public boolean p(T value, boolean identity) {
		int index = indexOf(value, identity);
		if (index < 0) {
			return false;
		}
		System.arraycopy(items, index + 1, items, index, --b - index);
		items[b] = null;
		return true;
	}

	@SuppressWarnings("unchecked")
	public T h(int index) {
		if (index >= b) {
			throw new IndexOutOfBoundsException("index can't be >= size: " + index + " >= " + b);
		}
		return (T) items[index];
	}

	public void clear() {
		Arrays.fill(items, 0, b, null);
		b = 0;
	}

	private int indexOf(T value, boolean identity) {
		for (int i = 0; i < b; i++) {
			if (identity || value == null ? items[i] == value : value.equals(items[i])) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Iterator<T> iterator() {
		return new Iterator<T>() {
			int next;

			@Override
			public boolean hasNext() {
				return next < b;
			}

			@Override
			public T next() {
				if (next >= b) {
					throw new NoSuchElementException();
				}
				return h(next++);
			}
		};
	}
}
