/*
 * Tracks nested synchronous notification dispatch as a stack of reusable entries: acquire pushes
 * an entry for an observer id with its listener count, pop releases it, and increaseRef and
 * decreaseRef adjust every active entry with the same id during dispatch. Each acquire must be
 * paired with exactly one pop.
 */
package com.melnodex.child.story.message;

import base.common.app.log.Logger;

import java.util.ArrayList;

/**
 *  记录同步通知的嵌套层级
 */
public class MessageHub {

    private static int depth = 0;
    private static final int MAX_DEPTH = 2;

    private static ArrayList<MessageEntry> entries = new ArrayList<>(MAX_DEPTH);

    static {
        // Two entries are allocated in advance; deeper nesting grows the list inside acquire.
        for (int i = 0; i < MAX_DEPTH; i++) {
            MessageHub.entries.add(new MessageEntry());
        }
    }

    public static void increaseRef(int id) {
        for (int i = 0; i < depth; i++) {
            MessageEntry item = entries.get(i);
            if (item.id == id) {
                item.count++;
            }
        }
    }

    public static void decreaseRef(int id, int index) {
        for (int i = 0; i < depth; i++) {
            MessageEntry item = entries.get(i);
            if (item.id == id) {
                item.count--;
                // Keeps the dispatch position aligned when an earlier listener is removed: index 3
                // with a removal at 1 becomes 2, so the next listener is not skipped.
                if (index <= item.index) {
                    item.index--;
                }
            }
        }
    }

    public static void pop() {
        depth--;
    }

    public static MessageEntry acquire(int id, int count) {
        MessageEntry entry;
        // Entries above depth stay in the list and are reused; the three assignments below reset
        // them.
        if (depth == entries.size()) {
            entry = new MessageEntry();
            entries.add(entry);
            Logger.print("MessageManager", "同步通知嵌套达到" + (depth + 1) + "层");
        } else {
            entry = entries.get(depth);
        }
        entry.id = id;
        entry.index = 0;
        entry.count = count;
        depth++;
        return entry;
    }

    public static final class MessageEntry {
        public int id;
        public int index;
        public int count;
    }
}
