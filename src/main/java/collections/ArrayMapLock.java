package collections;

/**
 * The monitor (its class object) that guards ArrayMap's shared array caches.
 */
final class ArrayMapLock {
    private ArrayMapLock() {}
}
