/*
 * Arranges a list of entries into list rows of mStepNum entries each, optionally preceded by one
 * header row holding the group item. getDataCount reports how many rows the group occupies, and
 * getItem returns the entries of one row by its group-local index, which TCustodyData supplies
 * after subtracting the row counts of earlier groups.
 */
package com.pelvirex.third.custody;

import java.util.ArrayList;

public class TCItemDataGroup {

    /**
     * Entries per row; the constructor raises values below 1 to 1, so the divisions in
     * getDataCount never divide by zero.
     */
    private int mStepNum = 1;

    private TCItemData mGroupItem = null;

    private ArrayList<TCItemData> mItemDataArray = new ArrayList<>();

    private int mGroupId;
    private boolean visiable;

    public TCItemDataGroup(int groupId, int stepNum, TCItemData group) {
        mGroupId = groupId;
        mStepNum = stepNum;
        if (mStepNum < 1) {
            mStepNum = 1;
        }
        mGroupItem = group;
    }

    public ArrayList<TCItemData> getItemDataArray() {
        return mItemDataArray;
    }

    public void setItemDataArray(ArrayList<TCItemData> array) {
        this.mItemDataArray = array;
    }

    public int getDataCount() {
        int size = 0;
        int nOldSize = mItemDataArray.size();
        // Ceiling division: 5 entries with step 2 give 2 full rows plus 1 partial, so 3 rows, and
        // 4 when a header exists.
        if (nOldSize % mStepNum != 0) {
            size = nOldSize / mStepNum + 1;
        } else {
            size = nOldSize / mStepNum;
        }
        size += (mGroupItem != null ? 1 : 0);
        return size;
    }

    public TCItemData[] getItem(int position) {
        TCItemData[] item = null;
        if (!isPositionInGroup(position)) {
            return item;
        }
        int l_pos = position * mStepNum;
        // Row 0 is the header when one exists; later rows then shift back one row, so with a
        // header and step 2, row 2 starts at entry (2-1)*2 = 2.
        if (0 == l_pos && mGroupItem != null) {
            item = new TCItemData[]{mGroupItem};
        } else {
            if (mGroupItem != null) {
                l_pos = (position - 1) * mStepNum;
            }

            int nSize = mItemDataArray.size();
            // The array always has mStepNum slots; slots past the end of the list stay null, e.g.
            // 5 entries with step 2 give a last row of [entry 4, null].
            item = new TCItemData[mStepNum];
            for (int i = 0; i < mStepNum; ++i) {
                if (l_pos + i < nSize) {
                    item[i] = mItemDataArray.get(l_pos + i);
                }
            }
        }
        return item;
    }

    public boolean isPositionInGroup(int position) {
        return position >= 0 && position < getDataCount();
    }

    /**
     * The header is wrapped even when null, so callers test element 0, as
     * TCustodyData.getIndexInGroup does.
     */
    public TCItemData[] getGroupItem() {
        return new TCItemData[]{mGroupItem};
    }

    public void setGroupItem(TCItemData groupItem) {
        mGroupItem = groupItem;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public void setGroupId(int mGroupId) {
        this.mGroupId = mGroupId;
    }

    public int getStepNum() {
        return mStepNum;
    }

    /**
     * 设置所有项为选中或取消选中
     * @param selected
     */
    public void setSelected(boolean selected) {
        // Only the entries change; the header entry keeps its own flag.
        if (mItemDataArray != null) {
            int nLen = mItemDataArray.size();
            for (int i = 0; i < nLen; i++) {
                TCItemData item = mItemDataArray.get(i);
                item.setSelected(selected);
            }
        }
    }

    /**
     * 设置所有项是否可见
     * @param visiable
     */
    public void setVisiable(boolean visiable) {
        if (mItemDataArray != null) {
            int nLen = mItemDataArray.size();
            for (int i = 0; i < nLen; i++) {
                TCItemData item = mItemDataArray.get(i);
                item.setVisiable(visiable);
            }
        }
    }
}
