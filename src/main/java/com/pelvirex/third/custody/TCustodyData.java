/*
 * Holds the ordered groups of a sectioned list and translates a global row position into a group
 * and a row inside it. getItem, getGroup and getIndexInGroup each walk the groups, subtracting
 * every group's row count until one accepts the remaining position. createAdapter instantiates a
 * renderer from a class name by reflection, and the bulk setters push selection and visibility
 * flags to the entries of all groups.
 */
package com.pelvirex.third.custody;

import java.util.ArrayList;

public class TCustodyData {
    private static final String TAG = TCustodyData.class.getSimpleName();

    private ArrayList<TCItemDataGroup> mItemDataGroupArray = new ArrayList<TCItemDataGroup>();

    public ArrayList<TCItemDataGroup> getDataGroupArray() {
        return mItemDataGroupArray;
    }

    public void setDataGroupArray(ArrayList<TCItemDataGroup> array) {
        mItemDataGroupArray = array;
    }

    /**
     * Counts rows, header rows included, not entries.
     */
    public int getDataCount() {
        int count = 0;
        for (TCItemDataGroup item : mItemDataGroupArray) {
            count += item.getDataCount();
        }
        return count;
    }

    public TCItemData[] getItem(int position) {
        int l_pos = position;
        TCItemData[] item = null;
        // Example: groups of 3 and 4 rows and position 5: the first group rejects 5, leaving 2,
        // which the second group accepts as its row 2. Negative or too large positions fall
        // through and give null.
        for (TCItemDataGroup itemGroup : mItemDataGroupArray) {
            if (itemGroup.isPositionInGroup(l_pos)) {
                item = itemGroup.getItem(l_pos);
                return item;
            } else {
                l_pos -= itemGroup.getDataCount();
            }
        }
        return item;
    }

    public int getGroup(int position) {
        // -1 marks a position outside all groups.
        int groupId = -1;
        int l_pos = position;
        for (TCItemDataGroup itemGroup : mItemDataGroupArray) {
            if (itemGroup.isPositionInGroup(l_pos)) {
                groupId = itemGroup.getGroupId();
                return groupId;
            } else {
                l_pos -= itemGroup.getDataCount();
            }
        }
        return groupId;
    }

    public TCItemAdapter getItemAdapter(int position) {
        TCItemAdapter adapter = null;
        TCItemData[] item = getItem(position);

        if (item != null) {
            adapter = createAdapter(item[0].getAdapterType());
        }
        return adapter;
    }

    /**
     * 根据类名创建Adapter实例
     * @param className
     * @return
     */
    public TCItemAdapter createAdapter(String className) {
        TCItemAdapter object = null;
        try {
            // The cast is unchecked; a null name, an unknown class, a class that is not a
            // TCItemAdapter, or one without a usable no-argument constructor ends with the stack
            // trace printed and null returned.
            Class<TCItemAdapter> classFactory = (Class<TCItemAdapter>) Class.forName(className);
            object = createObject(classFactory);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    private <T> T createObject(Class<T> clazz) {
        T t = null;
        try {
            t = clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return t;
    }

    public int getIndexInGroup(int position) {
        int l_pos = position;
        for (TCItemDataGroup itemGroup : mItemDataGroupArray) {
            if (itemGroup.isPositionInGroup(l_pos)) {
                // With a header, the header row itself (local row 0) yields -mStepNum, e.g. -2 for
                // step 2.
                if (itemGroup.getGroupItem()[0] == null) {
                    return l_pos * itemGroup.getStepNum();
                } else {
                    return (l_pos - 1) * itemGroup.getStepNum();
                }
            } else {
                l_pos -= itemGroup.getDataCount();
            }
        }
        return -1;
    }

    /**
     * 添加分组信息
     * @param itemGroup
     */
    public void addItemGroup(TCItemDataGroup itemGroup) {
        // contains compares with equals, which TCItemDataGroup does not override, so only the same
        // instance is rejected; null is ignored.
        if (itemGroup != null && !mItemDataGroupArray.contains(itemGroup)) {
            mItemDataGroupArray.add(itemGroup);
        }
    }

    /**
     * 清除所有数据
     */
    public void clearAllData() {
        mItemDataGroupArray.clear();
    }

    /**
     * 设置所有项为选中或取消选中
     * @param selected
     */
    public void setSelected(boolean selected) {
        if (mItemDataGroupArray != null) {
            int nLen = mItemDataGroupArray.size();
            for (int i = 0; i < nLen; i++) {
                TCItemDataGroup item = mItemDataGroupArray.get(i);
                item.setSelected(selected);
            }
        }
    }

    /**
     * 设置所有项是否可见
     * @param visiable
     */
    public void setVisiable(boolean visiable) {
        if (mItemDataGroupArray != null) {
            int nLen = mItemDataGroupArray.size();
            for (int i = 0; i < nLen; i++) {
                TCItemDataGroup item = mItemDataGroupArray.get(i);
                item.setVisiable(visiable);
            }
        }
    }
}
