/*
 * Holds a pair of booleans that is set once in the constructor and read through getters, beside
 * two holder classes with no members.
 */
package com.melnodex.child.story.ui.args;

/**
 * boolean 类型封装
 */
public class FlagHolders {
    public static class BoolPair {
       private boolean first,second;

        public BoolPair(boolean first,boolean second) {
            this.first = first;
            this.second=second;
        }

        public boolean getSecond() {
            return second;
        }

        public boolean getFirst() {
            return first;
        }
    }

    public static class EmptyHolder {
    }

    public static class UnusedHolder {
    }
}
