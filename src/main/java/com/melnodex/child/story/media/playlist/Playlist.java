/*
 * A list of beans with three extras: a bean (current) that identifies the list as a whole, an
 * index pointing at the item now playing, and a play mode. setIndex and normalizeIndex keep the
 * index either -1 on an empty list or within 0..size-1, and getCurrentItem, getCurrentId and
 * getCurrentName read through that index. moveNext and movePrevious move the index according to
 * the mode.
 */
package com.melnodex.child.story.media.playlist;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;

import java.util.Iterator;

public class Playlist extends DuoList<CommonBean> {
    public CommonBean current;
    private PlayMode mode = PlayMode.ORDER;
    private int index = -1;
    private boolean more;

    private static final long serialVersionUID = 1L;

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    private boolean isValidIndex(int index) {
        return index >= 0 && index < size();
    }

    public boolean hasCurrent() {
        return isValidIndex(this.index);
    }

    public Playlist(CommonBean current) {
        this.current = current;
    }

    public int getCurrentRid() {
        return current == null ? 0 : current.mRid;
    }

    public Playlist(CommonBean current, final DuoList<CommonBean> list, int index) {
        // Items must be added before setIndex runs, because setIndex checks against size; on an
        // empty list any index becomes -1. list must not be null, since its HasMore is read.
        clear();
        this.current = current;
        addAll(list);
        setIndex(index);
        setHasMore(list.HasMore());
    }

    public void removeById(final int rid) {
        if (this.size() == 0) {
            return;
        }
        Iterator<CommonBean> it = this.iterator();
        int cnt = 0;
        while (it.hasNext()) {
            CommonBean bean = it.next();
            // Only the first bean with a matching rid is removed.
            if (bean.mRid == rid) {
                this.remove(bean);
                // Removing at or before the index shifts it back one, floored at 0. Example: index
                // 3 with position 1 removed gives 2; removing position 0 while index is 0 leaves
                // 0.
                if (cnt <= index) {
                    index = Math.max(0, --index);
                }
                // Leaving the loop right after remove means the iterator is never advanced over
                // the changed list.
                break;
            }
            ++cnt;
        }
    }

    /**
     * Two lists match when their identifying beans have equal rids, or are both null, and their
     * items have equal rids position by position; a null item on either side counts as a mismatch.
     */
    public boolean sameAs(final Playlist that) {
        if (that == null) {
            return false;
        }
        // 当前id和列表各项都要相同
        if (that.current == null || this.current == null) {
            if (that.current != this.current) {
                return false;
            }
        } else if (that.current.mRid != this.current.mRid) {
            return false;
        }
        if (this.size() != that.size()) {
            return false;
        }

        for (int i = 0; i < this.size(); ++i) {
            if (this.get(i) == null || that.get(i) == null
                    || this.get(i).mRid != that.get(i).mRid) {
                return false;
            }
        }
        return true;
    }

    public int getCurrentId() {
        CommonBean bean = getCurrentItem();
        if (null == bean) {
            return -1;
        }
        return bean.mRid;
    }

    public CommonBean getCurrentItem() {
        if (isValidIndex(this.index)) {
            return this.get(index);
        }
        return null;
    }

    public int normalizeIndex() {
        if (isValidIndex(this.index)) {
            return this.index;
        }
        // Repairs an out-of-range index in place, so even a getter such as
        // BasePlayer.getCurrentIndex can change the stored index.
        if (this.size() == 0) {
            return (index = -1);
        }
        return (index = 0);
    }

    public String getCurrentName() {
        CommonBean item = getCurrentItem();
        if (null == item) {
            return "";
        }
        return item.mName;
    }

    public CommonBean moveNext() {
        if (size() == 0) {
            return null;
        }
        switch (mode) {
            case ORDER:
                // Steps forward and wraps. Example: size 3, index 2 gives 0; index -1 gives 0.
                index = ++index % size();
                break;
            case CIRCLE:
                index = ++index % size();
                break;
            case SINGLE:
                normalizeIndex();
                break;
        }
        // SINGLE mode clamps an out-of-range index, e.g. -1 on a non-empty list becomes 0.
        return (this.get(index));
    }

    public CommonBean movePrevious() {
        // At the first item or on an empty list this returns null and the index stays where it is;
        // otherwise the index moves back by one.
        if (index == 0 || size() == 0) {
            return null;
        }
        index = (index + (size()) - 1) % size();
        return this.get(index);
    }

    public boolean isFirst() {
        return (0 == this.index);
    }

    public boolean isLast() {
        // An empty list also counts as being at its last item.
        return (0 == this.size() || (size() - 1) == this.index);
    }

    public boolean isMore() {
        return more;
    }

    public void setIndex(int index) {
        if (isValidIndex(index)) {
            this.index = index;
        } else if (size() == 0) {
            this.index = -1;
        } else {
            this.index = 0;
        }
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public PlayMode getMode(PlayMode defaultMode) {
        return mode;
    }

    public void setMode(PlayMode mode) {
        this.mode = mode;
    }
}
