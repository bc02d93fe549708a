package collections;

/**
 * Mapping from int to Object.
 */
public class SparseObjectMap implements Cloneable {

	/** 'guard value' used to indicate an unused array entry */
	private static final Object TOMBSTONE = new Object();

	/** internal flag to check whether/when to compact the internal storage */
	private boolean needsCompaction = false;

	/** Map keys */
	private int[] keys;

	/** values with their index related to keys */
	private Object[] values;

	/** internal size of the mapping */
	private int size;

	/**
	 * Creates a new SparseObjectMap containing no mappings whose initial size is 10.
	 */
	public SparseObjectMap() {
		this(10);
	}

	/**
	 * Creates a new <tt>SparseObjectMap</tt> containing no mappings, sized for the
	 * given initial capacity.
	 */
	public SparseObjectMap(int initialCapacity) {
		// A zero capacity shares the empty arrays, so the first append or put must grow them.
		if (initialCapacity == 0) {
			keys = ArrayHelpers.EMPTY_INTS;
			values = ArrayHelpers.EMPTY_OBJECTS;
		} else {
			// The requested capacity is rounded by idealIntArraySize, so the arrays may be larger
			// than asked.
			initialCapacity = ArrayHelpers.idealIntArraySize(initialCapacity);
			keys = new int[initialCapacity];
			values= new Object[initialCapacity];
		}
	}

	/**
	 * Compacts the internal storage by removing all deleted slots
	 */
	private void compact() {
		// zip both arrays together (while filtering all entries which values was deleted)
		int n = size;
		int[] k = keys;
		Object[] v = values;

		// last is the next write slot; it never passes i, so live pairs keep their sorted order
		// while moving down.
		int last = 0;
		for (int i=0; i < n; i++) {
			Object value = v[i];

			// check whether or not the slot was not deleted...
			if (value != TOMBSTONE) {

				// ... and move the k/v pair to the last free slot (if there is one)
				if (i != last) {
					k[last] = k[i];
					v[last] = value;
					// Clearing the vacated slot drops the reference; slots at or past the new size
					// are never read as live.
					v[i]    = null;  // no need to store the guard value any longer
				}
				++last;
			}
		}

		// we filtered all deleted entries - so set the flag back
		needsCompaction = false;
		// Tombstones keep their keys until this point, which keeps binary search over the keys
		// valid before compaction.
		size = last;
	}

	/**
	 * Appends the specified <code>key</code> and <code>object</code> pair to the end
	 * of this array. If the key is not greater than the last stored key, the pair
	 * is stored via {@link #put(int, Object)} instead.
	 *
	 * @param key the key for which to associate the specified object
	 * @param object the object to append
	 */
	public void append(int key, Object object) {
		int i=this.size;

		// The fast path holds only when key is greater than every stored key, tombstoned ones
		// included; any other key falls back to put.
		if (i == 0 || key > keys[i-1]) {
			// do we have already 'guard values' (deleted entries)?
			if (needsCompaction) {
				// in that case, check if we need to re-compact our internal storage
				if (i >= keys.length) {
					// Compaction runs only when the arrays are full; otherwise the pair is
					// appended after the tombstones and they stay.
					compact();
				}
			}

			// check if we need to increase the capacity
			i = this.size;
			if (i >= keys.length) {
				// The arrays grow to idealIntArraySize(size + 1), so growth is never below one
				// extra slot.
				int n = ArrayHelpers.idealIntArraySize(i + 1);

				int[] nkeys = new int[n];
				Object[] nvalues = new Object[n];

				System.arraycopy(keys, 0, nkeys, 0, keys.length);
				System.arraycopy(values, 0, nvalues, 0, values.length);

				keys = nkeys;
				values = nvalues;
			}

			keys[i] = key;
			values[i] = object;
			i += 1;
			this.size = i;
		} else {
			put(key, object);
		}
	}

	/**
	 * Removes all key-value mappings from this <tt>SparseObjectMap</tt>.
	 */
	public void clear() {
		int n = this.size;
		Object[] values = this.values;

		for (int i = 0; i < n; i++) {
			// Keys are left in place; only slots below size are read, so stale keys are harmless
			// once size is 0.
			values[i] = null; // remove references to the stored objects
		}
		this.size = 0;
		needsCompaction = false;
	}

	/**
	 * Creates and returns a copy of this <tt>SparseObjectMap</tt> instance.
	 *
	 * @return A clone of this <tt>SparseObjectMap</tt> instance.
	 */
	@Override
	public SparseObjectMap clone() {
		SparseObjectMap clone = null;
		try {
			clone = (SparseObjectMap) super.clone();
			// The arrays are copied so the clone and the original can change independently; the
			// stored values themselves are shared.
			clone.keys   = keys.clone();
			clone.values = values.clone();
		} catch (CloneNotSupportedException cnse) {
			// Cloneable is not supported by the superclass.
			throw new AssertionError(cnse);
		}
		return clone;
	}

	/**
	 * Returns the key-mapped object, or <tt>null</tt> if no such key exists.
	 *
	 * @param key The key of a key-mapped value to retrieve
	 * @return The mapped value or <tt>null</tt> if no such key exist.
	 */
	public Object get(int key) {
		return getOrDefault(key, /*defaultValue*/null);
	}

	/**
	 * Returns the key-mapped object, or <tt>defaultValue</tt> if no such key exists.
	 *
	 * @param key The key of a key-mapped value to retrieve
	 * @param defaultValue The default value to return if this <tt>SparseObjectMap</tt>
	 *                     contains no mapping for the specified key.
	 * @return The mapped value or <tt>defaultValue</tt> if no such key exist.
	 */
	public Object getOrDefault(int key, Object defaultValue) {
		// The search runs over the first size slots, tombstones included; a hit on a tombstone
		// counts as absent.
		int idx = ArrayHelpers.binarySearch(keys, size, key);
		if (idx >= 0) {
			Object obj = values[idx];
			if (obj != TOMBSTONE) {
				return obj;
			}
		}
		return defaultValue;
	}

	/**
	 * Returns an index for which <code>{@link #valueAt(int) valueAt} == value</code>
	 *
	 * @param value The unique value for which to return the associated index.
	 * @return an 0-based index for which <code>{@link #valueAt(int) valueAt}
	 *         == value</code> or -1 if there is no such <code>value</code>.
	 */
	public int indexOfValue(Object value) {
		// Compacting first makes the returned index line up with keyAt and valueAt, which also
		// compact.
		if (needsCompaction) {
			compact();
		}

		for (int i = 0, n=size; i < n; i++) {
			// Values are compared by identity, not equals; the first match wins.
			if (values[i] == value) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Identifies the index of the mapped values which associated key
	 * should be returned. The associated value can be retrieved by
	 * calling <code>{@link SparseObjectMap#valueAt(int) valueAt(index)}</code>.
	 *
	 * @param index The 0-based index of the requested key.
	 * @return The key for the value which indexed as specified by <code>index</code>.
	 */
	public int keyAt(int index) {
		if (needsCompaction)
			compact();
		// An index outside 0 to size-1 is not checked here; past the array length it throws,
		// inside it may return a stale key.
		return keys[index];
	}

	/**
	 * Adds a mapping from the specified <code>key</code> to the specified <code>value</code>,
	 * replacing the previous mapping from the specified key if there was one.
	 *
	 * @param key The key of the new or existing value to associate
	 * @param value The new value for the given <code>key</code>
	 */
	public void put(int key, Object value) {
		int idx = ArrayHelpers.binarySearch(keys, size, key);

		if (idx >= 0) {
			// Overwriting also revives a tombstoned slot with the same key, though needsCompaction
			// stays set.
			values[idx] = value;
		} else {
			idx = ~idx;

			// Reusing a tombstone at the insert point keeps order: its old key sits between the
			// neighbours of the new key, so nothing needs shifting.
			if (idx < size && values[idx] == TOMBSTONE) {
				keys[idx] = key;
				values[idx] = value;
				return;
			}

			if (needsCompaction && size >= keys.length) {
				compact();
				// Compaction moves entries, so the insert point must be found again.
				idx = ~ArrayHelpers.binarySearch(keys, size, key);
			}

			if (size >= keys.length) {
				int n = ArrayHelpers.idealIntArraySize(size + 1);

				int[] nkeys = new int[n];
				Object[] nvalues = new Object[n];

				System.arraycopy(keys, 0, nkeys, 0, keys.length);
				System.arraycopy(values, 0, nvalues, 0, values.length);

				keys = nkeys;
				values = nvalues;
			}

			if (size - idx != 0) {
				// Shifting the tail right by one opens slot idx; growth above guarantees room for
				// it.
				System.arraycopy(keys, idx, keys, idx + 1, size - idx);
				System.arraycopy(values, idx, values, idx + 1, size - idx);
			}

			keys[idx] = key;
			values[idx] = value;
			size += 1;
		}
	}

	/**
	 * Removes the key-mapped object (if any) for the specified <code>key</code>.
	 * @param key The <tt>int</tt> key of the mapping to remove.
	 */
	public void remove(int key) {
		int idx = ArrayHelpers.binarySearch(keys, size, key);

		if (idx >= 0) {
			if (values[idx] != TOMBSTONE) {
				// Removal only marks the slot; size still counts it until compaction.
				values[idx] = TOMBSTONE;
				needsCompaction = true;
			}
		}
	}

	/**
	 * Returns the number of key-value mappings that this <tt>SparseObjectMap</tt>
	 * currently stores.
	 *
	 * @return Returns the number of mappings this <tt>SparseObjectMap</tt> holds.
	 */
	public int size() {
		if (needsCompaction) {
			// size() compacts first so the count excludes removed entries.
			compact();
		}
		return size;
	}

	/**
	 * Returns the value of the key-value pair specified by the given <code>index</code>.
	 *
	 * When looping over the mappings, this method can be called successively for every
	 * 0-based integer value from 0 to less than {@link #size()}.
	 *
	 * @param index An 0-based index to the related mapping of this <tt>SparseObjectMap</tt>.
	 * @return The value of the key-value pair for the given <code>index</code>.
	 */
	public Object valueAt(int index) {
		if (needsCompaction) {
			compact();
		}
		return values[index];
	}

	/**
	 * Returns a string listing all mappings of this <tt>SparseObjectMap</tt>.
	 *
	 * @return Returns all mappings of this <tt>SparseObjectMap</tt> as {key=value, ...}.
	 */
	@Override
	public String toString() {
		// Calling size() compacts, so keyAt and valueAt below see no tombstones.
		int size = size();
		if (size <= 0) {
			return "{}";
		}
		// 28 characters per entry is only an initial capacity; the builder grows as needed.
		StringBuilder buffer = new StringBuilder(size * 28);

		buffer.append('{');
		for (int i=0; i < size; i++) {
			if (i > 0) {
				buffer.append(", ");
			}
			int key = keyAt(i);
			buffer.append(key);
			buffer.append('=');
			Object value = valueAt(i);
			// A map that holds itself prints a marker instead of recursing into its own toString.
			if (value != this) {
				buffer.append(value);
			} else {
				buffer.append("(this Map)");
			}
		}
		buffer.append('}');
		return buffer.toString();
	}

}
