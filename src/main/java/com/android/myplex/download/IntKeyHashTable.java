/*
 * A hash table from int keys to objects with separate chaining, where the key itself serves as the
 * hash. put replaces the value of an entry with an equal hash, or else prepends a new entry to its
 * bucket. When count reaches threshold before an insert, the bucket array grows from n to 2n+1.
 * put is the only operation.
 */
package com.android.myplex.download;

final class IntKeyHashTable {
    /**
     * Starts with 20 buckets and a threshold of 15, which is 20 × 0.75.
     */
    private transient HashEntry[] table = new HashEntry[20];
    private transient int count;
    private int threshold = 15;
    private float loadFactor = 0.75F;

    public IntKeyHashTable() {
    }

    public final Object put(int key, Object value) {
        HashEntry[] tab = this.table;
        int hash = key;
        // Masking clears the sign bit so the index is never negative; for example, key -1 gives
        // 2147483647 % 20 = 7.
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (HashEntry e = tab[index]; e != null; e = e.next) {
            if (e.hash == hash) {
                Object oldValue = e.value;
                e.value = value;
                return oldValue;
            }
        }
        // Growth happens before the new entry is added. The 16th distinct key, arriving at count
        // 15, grows the table from 20 to 41 buckets, with a threshold of (int) 30.75 = 30.
        if (count >= threshold) {
            int oldCapacity = table.length;
            HashEntry[] oldMap = this.table;
            int newCapacity = oldCapacity * 2 + 1;
            HashEntry[] newMap = new HashEntry[newCapacity];
            threshold = (int) (newCapacity * loadFactor);
            table = newMap;
            while (oldCapacity-- > 0) {
                HashEntry old = oldMap[oldCapacity];
                while (old != null) {
                    HashEntry e = old;
                    old = old.next;
                    // Each entry is rehashed from its stored hash and pushed onto the head of its
                    // new bucket, so chain order can change.
                    int newIndex = (e.hash & 0x7FFFFFFF) % newCapacity;
                    e.next = newMap[newIndex];
                    newMap[newIndex] = e;
                }
            }
            tab = table;
            // The index is recomputed against the new length, because the earlier one was taken
            // modulo the old capacity.
            index = (hash & 0x7FFFFFFF) % tab.length;
        }
        HashEntry e = table[index];
        tab[index] = new HashEntry(hash, key, value, e);
        count++;
        return null;
    }

    /**
     * Chain node that keeps the hash and the key side by side; put stores the same int in both.
     */
    private static final class HashEntry {
        HashEntry next;
        int hash;
        int key;
        Object value;

        protected HashEntry(int hash, int key, Object value, HashEntry next) {
            this.hash = hash;
            this.key = key;
            this.value = value;
            this.next = next;
        }
    }
}
