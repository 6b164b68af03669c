/*
 * A growable array list of objects that starts with five slots and grows five at a time. Lookup
 * and removal by object compare with ==, not equals, and bad indexes throw the shared
 * CachedExceptions.indexOutOfBounds instance.
 */
package unnamed;

public final class ObjectList {
	private Object[] items;
	private int count;
	private Class elementClass;

	public ObjectList() {
		this.items = new Object[5];
		this.count = 0;
		this.elementClass = null;
	}

	public final int size() {
		return count;
	}

	/**
	 * When the array is full, capacity grows by five and the existing items are copied; the sixth
	 * add, for example, grows the array from 5 to 10 slots.
	 */
	public final void add(final Object o) {
		if (count >= items.length) {
			final Object[] items = new Object[this.items.length + 5];
			System.arraycopy(this.items, 0, items, 0, this.items.length);
			this.items = items;
		}
		if (count < items.length) {
			items[count] = o;
			++count;
		}
	}

	/**
	 * n may equal count, which appends; every call allocates a new array, grown by five only when
	 * the old one is full.
	 */
	public final void insert(final Object o, final int n) {
		if (n < 0 || n > count) {
			throw CachedExceptions.indexOutOfBounds;
		}
		Object[] items = null;
		if (count >= this.items.length) {
			items = new Object[this.items.length + 5];
		}
		else {
			items = new Object[this.items.length];
		}
		if (n != 0) {
			System.arraycopy(this.items, 0, items, 0, n);
		}
		items[n] = o;
		if (this.items.length > n) {
			System.arraycopy(this.items, n, items, n + 1, count - n);
		}
		this.items = items;
		++count;
	}

	public final void set(final Object o, final int n) {
		if (n < 0 || n >= count) {
			throw CachedExceptions.indexOutOfBounds;
		}
		items[n] = o;
	}

	public final boolean remove(final Object o) {
		boolean b = false;
		final int index;
		if ((index = indexOf(o)) != -1) {
			b = true;
			removeAt(index);
		}
		return b;
	}

	/**
	 * Shifts the later items down one place and sets the vacated last slot to null, so it keeps no
	 * stale reference.
	 */
	public final void removeAt(final int n) {
		if (n < 0 || n >= count) {
			throw CachedExceptions.indexOutOfBounds;
		}
		for (int i = n; i < count - 1; ++i) {
			items[i] = items[i + 1];
		}
		--count;
		items[count] = null;
	}

	public final Object get(final int n) {
		if (n < 0 || n >= count) {
			throw CachedExceptions.indexOutOfBounds;
		}
		return items[n];
	}

	public final int indexOf(final Object o) {
		int i = 0;
		while (i < count && items[i] != o) {
			++i;
		}
		if (i >= count) {
			i = -1;
		}
		return i;
	}

	/**
	 * Keeps the current capacity.
	 */
	public final void clear() {
		for (int i = 0; i < count; ++i) {
			items[i] = null;
		}
		count = 0;
	}
}
