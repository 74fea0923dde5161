/*
 * Maps keys to values with two parallel arrays. hashes holds key hash codes in ascending order,
 * and keyValues stores each key at 2i and its value at 2i+1. Lookups binary-search the hash array,
 * then scan the neighbouring equal hashes for an equal key; inserts and removals shift both arrays
 * so the order holds. Arrays whose hash length is 4 or 8 are recycled through two static caches
 * shared by all instances under a lock on ArrayMapLock. Operations that see size change while they
 * run throw ConcurrentModificationException instead of continuing.
 */
package collections;

import androidx.annotation.Nullable;

import java.util.ConcurrentModificationException;
import java.util.Map;

public class ArrayMap<K, V> {
    /**
     * Head of a linked stack of freed key/value arrays for capacity 4. Element 0 points to the
     * next cached array and element 1 holds the matching hash array.
     */
    @Nullable
    static Object[] baseCache;
    /**
     * Number of arrays in baseCache; freeArrays stops adding at 10.
     */
    static int baseCacheSize;
    /**
     * Same stack as baseCache, for capacity 8, with its own count capped at 10.
     */
    @Nullable
    static Object[] twiceBaseCache;
    static int twiceBaseCacheSize;
    /**
     * Sorted hash codes of the keys; a null key is stored with hash 0.
     */
    int[] hashes;
    Object[] keyValues;
    /**
     * Pops a cached pair when newsize is exactly 4 or 8 and that cache is non-empty, then clears
     * the two link slots. Any other size, or an empty cache, gets fresh arrays with twice as many
     * key/value slots as hashes.
     */
    private void allocArrays(int newsize) {
        // the shared array caches are guarded by ArrayMapLock's monitor
        if (newsize == (2*4)) {
            synchronized (ArrayMapLock.class) {
                if (twiceBaseCache != null) {
                    final Object[] array = twiceBaseCache;
                    keyValues = array;
                    twiceBaseCache = (Object[]) array[0];
                    hashes = (int[]) array[1];
                    array[1] = null;
                    array[0] = null;
                    twiceBaseCacheSize--;
                    return;
                }
            }
        } else if (newsize == 4) {
            synchronized (ArrayMapLock.class) {
                if (baseCache != null) {
                    final Object[] array2 = baseCache;
                    keyValues = array2;
                    baseCache = (Object[]) array2[0];
                    hashes = (int[]) array2[1];
                    array2[1] = null;
                    array2[0] = null;
                    baseCacheSize--;
                    return;
                }
            }
        }
        hashes = new int[newsize];
        keyValues = new Object[newsize<<1];
    }
    /**
     * Every caller passes the live size as a and the hash as n. An index past the array during the
     * search is reported as ConcurrentModificationException.
     */
    private static int binarySearch(int[] array, final int a, final int n) {
        try {
            return ArrayHelpers.binarySearch(array, a, n);
        }
        catch (ArrayIndexOutOfBoundsException ignored) {
            throw new ConcurrentModificationException();
        }
    }
    /**
     * Offers arrays to a cache only when the hash array length is 4 or 8 and that cache holds
     * fewer than 10. Slots 2 through 2n-1 are nulled so a cached array keeps no entries reachable,
     * while slots 0 and 1 become the stack link and the hash array. Arrays of other sizes are not
     * cached.
     */
    private static void freeArrays(int[] array, final Object[] array2, int n) {
        if (array.length == (2*4)) {
            synchronized (ArrayMapLock.class) {
                if (twiceBaseCacheSize < 10) {
                    array2[0] = twiceBaseCache;
                    array2[1] = array;
                    for (int i = (n<<1) - 1; i >= 2; --i) {
                        array2[i] = null;
                    }
                    twiceBaseCache = array2;
                    ++twiceBaseCacheSize;
                }
            }
        } else if (array.length == 4) {
            synchronized (ArrayMapLock.class) {
                if (baseCacheSize < 10) {
                    array2[0] = baseCache;
                    array2[1] = array;
                    for (int j = (n<<1) - 1; j >= 2; --j) {
                        array2[j] = null;
                    }
                    baseCache = array2;
                    ++baseCacheSize;
                }
            }
        }
    }
    public ArrayMap() {
        hashes = ArrayHelpers.EMPTY_INTS;
        keyValues = ArrayHelpers.EMPTY_OBJECTS;
        size = 0;
    }
    int size;
    /**
     * Grows only: if hashes is already at least n long, nothing is allocated. The size is read
     * once and compared at the end, so a put or remove in between surfaces as an exception.
     */
    public void ensureCapacity(final int n) {
        final int size = this.size;
        if (hashes.length < n) {
            final int[] array = hashes;
            final Object[] array2 = keyValues;
            allocArrays(n);
            if (this.size > 0) {
                System.arraycopy(array, 0, hashes, 0, size);
                System.arraycopy(array2, 0, keyValues, 0, size<<1);
            }
            freeArrays(array, array2, size);
        }
        if (this.size != size) {
            throw new ConcurrentModificationException();
        }
    }
    /**
     * Installs the shared empty arrays before handing the old ones to freeArrays, so the map no
     * longer refers to arrays that another instance may take from the cache.
     */
    public void clear() {
        final int size = this.size;
        if (size > 0) {
            final int[] array = hashes;
            final Object[] array2 = keyValues;
            hashes = ArrayHelpers.EMPTY_INTS;
            keyValues = ArrayHelpers.EMPTY_OBJECTS;
            this.size = 0;
            freeArrays(array, array2, size);
        }
        if (this.size > 0) {
            throw new ConcurrentModificationException();
        }
    }
    public boolean containsKey(@Nullable final Object o) {
        return this.indexOfKey(o) >= 0;
    }
    public boolean containsValue(final Object obj) {
        return this.indexOfValue(obj) >= 0;
    }
    /**
     * Returns the entry index when found, otherwise the bitwise complement of the insertion point.
     * Example: with hashes [3, 5, 5, 9] and an absent key with hash 5, the forward scan stops at i
     * = 3, so ~3 is returned and put inserts after the run of equal hashes.
     */
    int indexOf(final Object key, final int a) {
        final int size = this.size;
        if (size == 0) {
            return -1;
        }
        final int binarySearch = binarySearch(hashes, size, a);
        if (binarySearch < 0) {
            return binarySearch;
        }
        if (key.equals(keyValues[binarySearch<<1])) {
            return binarySearch;
        }
        int i;
        for (i = binarySearch + 1; i < size && hashes[i] == a; ++i) {
            if (key.equals(keyValues[i<<1])) {
                return i;
            }
        }
        for (int j = binarySearch - 1; j >= 0 && hashes[j] == a; --j) {
            if (key.equals(keyValues[j<<1])) {
                return j;
            }
        }
        return ~i;
    }
    /**
     * Accepts either another ArrayMap or any Map of the same size. A null value matches only if
     * the other side also holds the key, and a NullPointerException or ClassCastException from the
     * other map's lookups yields false.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof ArrayMap) {
            final ArrayMap arrayMap = (ArrayMap)o;
            if (this.size() != arrayMap.size()) {
                return false;
            }
            try {
                for (int i = 0; i < this.size; ++i) {
                    final K keyAt = this.keyAt(i);
                    final V value = this.valueAt(i);
                    final Object value2 = arrayMap.get(keyAt);
                    if (value == null) {
                        if (value2 != null || !arrayMap.containsKey(keyAt)) {
                            return false;
                        }
                    }
                    else if (!value.equals(value2)) {
                        return false;
                    }
                }
                return true;
            }
            catch (NullPointerException | ClassCastException ex) {
                return false;
            }
        }
        else {
            if (!(o instanceof Map)) {
                return false;
            }
            final Map map = (Map)o;
            if (this.size() != map.size()) {
                return false;
            }
            try {
                for (int j = 0; j < this.size; ++j) {
                    final K keyAt2 = this.keyAt(j);
                    final V value3 = this.valueAt(j);
                    final Object value4 = map.get(keyAt2);
                    if (value3 == null) {
                        if (value4 != null || !map.containsKey(keyAt2)) {
                            return false;
                        }
                    }
                    else if (!value3.equals(value4)) {
                        return false;
                    }
                }
                return true;
            }
            catch (NullPointerException | ClassCastException ex) {
                return false;
            }
        }
    }
    public int indexOfKey(@Nullable final Object key) {
        return (key == null) ? this.indexOfNull() : this.indexOf(key, key.hashCode());
    }
    /**
     * Same search as indexOf, but a key matches only if it is null. Null shares hash 0 with any
     * key whose hashCode is 0, so both scans run through that run of hashes.
     */
    int indexOfNull() {
        final int size = this.size;
        if (size == 0) {
            return -1;
        }
        final int binarySearch = binarySearch(hashes, size, 0);
        if (binarySearch < 0) {
            return binarySearch;
        }
        if (null == keyValues[binarySearch<<1]) {
            return binarySearch;
        }
        int i;
        for (i = binarySearch + 1; i < size && hashes[i] == 0; ++i) {
            if (null == keyValues[i<<1]) {
                return i;
            }
        }
        for (int j = binarySearch - 1; j >= 0 && hashes[j] == 0; --j) {
            if (null == keyValues[j<<1]) {
                return j;
            }
        }
        return ~i;
    }
    /**
     * Returns null both for a missing key and for a key mapped to null; containsKey tells them
     * apart.
     */
    @Nullable
    public V get(final Object o) {
        final int indexOfKey = this.indexOfKey(o);
        return (indexOfKey >= 0) ? (V)keyValues[(indexOfKey<<1) + 1] : null;
    }
    /**
     * Walks the odd value slots linearly and halves the slot number to get the entry index, so
     * slot 5 reports entry 2.
     */
    int indexOfValue(final Object value) {
        final int n = size * 2;
        final Object[] keyValues = this.keyValues;
        if (value == null) {
            for (int i = 1; i < n; i += 2) {
                if (keyValues[i] == null) {
                    return i >> 1;
                }
            }
        }
        else {
            for (int i = 1; i < n; i += 2) {
                if (value.equals(keyValues[i])) {
                    return i >> 1;
                }
            }
        }
        return -1;
    }
    /**
     * Sums each stored key hash XORed with its value's hash, reading values from the odd slots
     * through a. The sum does not depend on entry order.
     */
    @Override
    public int hashCode() {
        final int[] hashes = this.hashes;
        final Object[] keyValues = this.keyValues;
        final int size = this.size;
        int a = 1;
        int n = 0;
        for (int i = 0; i < size; ++i) {
            final Object o = keyValues[a];
            n += (hashes[i] ^ ((o == null) ? 0 : o.hashCode()));
            a += 2;
        }
        return n;
    }
    public K keyAt(final int n) {
        return (K)keyValues[n<<1];
    }
    public boolean isEmpty() {
        return size<=0;
    }
    /**
     * Takes one of three paths. Removing the only entry frees the arrays and installs the empty
     * ones. When capacity exceeds 8 and the size is under a third of it, the entries are copied
     * into smaller arrays. Otherwise later entries shift left in place and the vacated last pair
     * is nulled.
     */
    public V removeAt(final int n) {
        final Object[] keyValues = this.keyValues;
        final Object o = keyValues[(n<<1) + 1];
        final int size = this.size;
        int size2 = 0;
        Label_0367: {
            if (size <= 1) {
                freeArrays(hashes, keyValues, size);
                hashes = ArrayHelpers.EMPTY_INTS;
                this.keyValues = ArrayHelpers.EMPTY_OBJECTS;
            }
            else {
                size2 = size - 1;
                int[] hashes2 = this.hashes;
                // The shrink target is 8, or one and a half times the current size when that size
                // is above 8: capacity 30 with 9 entries gives 9 + 4 = 13.
                if (hashes2.length > 8 && size < hashes2.length / 3) {
                    int n2 = 8;
                    if (size > (2*4)) {
                        n2 = size + (size>>1);
                    }
                    final int[] hashes3 = this.hashes;
                    final Object[] keyValues2 = this.keyValues;
                    this.allocArrays(n2);
                    // If size changed during allocArrays, no break leaves the labelled block, so
                    // control reaches the throw below.
                    if (this.size == size) {
                        if (n > 0) {
                            System.arraycopy(hashes3, 0, this.hashes, 0, n);
                            System.arraycopy(keyValues2, 0, this.keyValues, 0, n<<1);
                        }
                        if (n < size2) {
                            System.arraycopy(hashes3, n + 1, this.hashes, n, size2 - n);
                            System.arraycopy(keyValues2, n + 1<<1, this.keyValues, n<<1, size2 - n<<1);
                            break Label_0367;
                        }
                        break Label_0367;
                    }
                }
                else {
                    if (n < size2) {
                        System.arraycopy(hashes2, n + 1, hashes2, n, size2 - n);
                        final Object[] keyValues3 = this.keyValues;
                        System.arraycopy(keyValues3, n + 1<<1, keyValues3, n<<1, size2 - n<<1);
                    }
                    final Object[] keyValues4 = this.keyValues;
                    keyValues4[size2<<1] = (keyValues4[(size2<<1) + 1] = null);
                    break Label_0367;
                }
            }
            throw new ConcurrentModificationException();
        }
        // The new size is committed only after all copying, and only if no other call changed it.
        if (size == this.size) {
            this.size = size2;
            return (V)o;
        }
        throw new ConcurrentModificationException();
    }
    /**
     * Replaces the value without touching the key or hash, so ordering is unaffected. The index is
     * not checked against size.
     */
    public V setValueAt(final int n, final V v) {
        final Object o = this.keyValues[(n<<1) + 1];
        this.keyValues[(n<<1) + 1] = v;
        return (V)o;
    }
    public int size() {
        return size;
    }
    @Override
    public String toString() {
        if (this.isEmpty()) {
            return "{}";
        }
        // Reserves 28 characters per entry up front. The map appearing as its own key or value
        // prints as a placeholder, so toString does not recurse into itself.
        final StringBuilder sb = new StringBuilder(this.size * 28);
        sb.append('{');
        for (int i = 0; i < this.size; ++i) {
            if (i > 0) {
                sb.append(", ");
            }
            final K keyAt = this.keyAt(i);
            if (keyAt != this) {
                sb.append(keyAt);
            }
            else {
                sb.append("(this Map)");
            }
            sb.append('=');
            final V value = this.valueAt(i);
            if (value != this) {
                sb.append(value);
            }
            else {
                sb.append("(this Map)");
            }
        }
        sb.append('}');
        return sb.toString();
    }
    public V valueAt(final int n) {
        return (V)this.keyValues[(n<<1) + 1];
    }
    /**
     * Replacing an existing key returns the old value. Inserting a new key returns null, and so
     * does replacing a null value.
     */
    @Nullable
    public V put(final K k, final V v) {
        int size = this.size;
        int binarySearch;
        int n;
        if (k == null) {
            binarySearch = this.indexOfNull();
            n = 0;
        }
        else {
            n = k.hashCode();
            binarySearch = this.indexOf(k, n);
        }
        if (binarySearch >= 0) {
            final int n2 = (binarySearch<<1) + 1;
            final Object o = keyValues[n2];
            keyValues[n2] = v;
            return (V)o;
        }
        final int n3 = ~binarySearch;
        final int[] hashes = this.hashes;
        if (size >= hashes.length) {
            // Growth steps: sizes 0 to 3 get capacity 4, sizes 4 to 7 get 8, and sizes 8 or more
            // grow by half, so a full map of 8 becomes 12.
            int n2 = 8;
            if (size >= (2*4)) {
                n2 = size + (size>>1);
            } else if (size < 4) {
                n2 = 4;
            }
            final Object[] keyValues = this.keyValues;
            this.allocArrays(n2);
            if (size == this.size) {
                final int[] hashes2 = this.hashes;
                if (hashes2.length > 0) {
                    System.arraycopy(hashes, 0, hashes2, 0, hashes.length);
                    final Object[] keyValues2 = this.keyValues;
                    System.arraycopy(keyValues, 0, keyValues2, 0, keyValues.length);
                }
                // The old arrays go to the cache only after their contents have been copied into
                // the new ones.
                freeArrays(hashes, keyValues, size);
            }
            else {
                throw new ConcurrentModificationException();
            }
        }
        // Opens a gap at the insertion point by shifting the tail one entry right in both arrays.
        if (n3 < size) {
            final int[] hashes3 = this.hashes;
            System.arraycopy(hashes3, n3, hashes3, n3 + 1, size - n3);
            final Object[] keyValues3 = this.keyValues;
            System.arraycopy(keyValues3, n3<<1, keyValues3, n3+1<<1, (this.size - n3<<1));
        }
        final int size2 = this.size;
        // The entry is written only if size is unchanged since the start and the insertion point
        // fits the hash array; otherwise it throws.
        if (size == size2) {
            final int[] hashes4 = this.hashes;
            if (n3 < hashes4.length) {
                hashes4[n3] = n;
                final Object[] keyValues4 = this.keyValues;
                final int n4 = n3<<1;
                keyValues4[n4] = k;
                keyValues4[n4 + 1] = v;
                this.size = size2 + 1;
                return null;
            }
        }
        throw new ConcurrentModificationException();
    }
    /**
     * Returns null for a missing key as well as for a removed null value.
     */
    @Nullable
    public V remove(final Object o) {
        final int indexOfKey = this.indexOfKey(o);
        if (indexOfKey >= 0) {
            return this.removeAt(indexOfKey);
        }
        return null;
    }
}
