/*
 * Holds a few static helpers and a small list of cache entries. readBitField pulls a bit range out
 * of a shared array using a definition's fields. defaultStates and openUrl stand alone. addEntry
 * keeps the entries in ascending key order, updates a matching key in place and holds the list to
 * four entries.
 */
package app.render;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import app.core.ContextHolder;

public final class CacheNode2 extends LinkNode {

    public static SharedState sharedState;
    public Key primary;
    public NodeList2 entries;

    /** Extracts the bits start..end from the value of the definition's group. */
    public static int readBitField(int id) {
        // Example: start 3 and end 5 shift the group's value right by 3, then AND it with
        // BitMasks.powers[2]; the shift happens first because & binds looser than >>.
        ItemDefinition definition = UserPreferences.loadDefinition(id);
        int group = definition.modelId;
        int start = definition.color;
        int end = definition.flags;
        int mask = BitMasks.powers[end - start];
        return mask & BitMasks.buf2[group] >> start;
    }

    public static SortColumn[] defaultStates() {
        // A new array is built on every call, so a caller can change it without affecting later
        // results.
        SortColumn[] states = new SortColumn[]{SortColumn.FAVORITE, SortColumn.NAME, SortColumn.YEAR, SortColumn.RATING, SortColumn.NONE};
        return states;
    }

    public static void openUrl(String url, boolean open) {
        if (open) {
            Context context = ContextHolder.context;
            // getClass() throws NullPointerException here if no context has been set, before any
            // intent is built.
            context.getClass();
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            context.startActivity(intent);
        }

    }

    /**
     * Updates the entry with the given key, or inserts a new one after the last
     * entry whose key is not greater; the list holds at most four entries.
     */
    public final void addEntry(int key, int value, int tag, int size) {
        // count tracks how many entries were visited, and insertAfter ends as the last visited
        // entry whose key is at most the new key.
        LinkNode node = entries.removeFirst();
        LinkNode insertAfter = null;

        int count;
        for(count = 0; node != null; node = entries.nextNode()) {
            ++count;
            CacheEntry entry = (CacheEntry)node;
            // A matching key overwrites the entry's fields in place and returns, so a key never
            // appears twice and the entry count is unchanged.
            if(entry.key == key) {
                entry.key = key;
                entry.value = value;
                entry.tag = tag;
                entry.size = size;
                return;
            }

            if(entry.key <= key) {
                insertAfter = node;
            }
        }

        // No entry has a smaller or equal key, so the new entry belongs at the front; if four
        // entries already exist it is dropped, so new key 5 adds nothing to keys 10, 20, 30, 40.
        if(insertAfter == null) {
            if(count < 4) {
                LinkNode newEntry = new CacheEntry(key, value, tag, size);
                if(newEntry.previous != null) {
                    newEntry.unlink();
                }

                // Splicing between the sentinel and its old next node makes the entry first.
                newEntry.previous = entries.sentinel;
                newEntry.next = entries.sentinel.next;
                newEntry.previous.next = newEntry;
                newEntry.next.previous = newEntry;
            }
        } else {
            LinkNode newEntry = new CacheEntry(key, value, tag, size);
            if(newEntry.previous != null) {
                newEntry.unlink();
            }

            newEntry.previous = insertAfter;
            newEntry.next = insertAfter.next;
            newEntry.previous.next = newEntry;
            newEntry.next.previous = newEntry;
            // The list has grown past four, so the node returned by entries.removeFirst() is
            // unlinked; adding 25 to keys 10, 20, 30, 40 places it after 20 and then trims back to
            // four.
            if(count >= 4) {
                node = entries.removeFirst();
                node.unlink();
            }

        }
    }

}
