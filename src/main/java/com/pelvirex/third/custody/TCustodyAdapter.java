/*
 * Feeds a ListView from a TCustodyData, where each position is one row holding an array of
 * entries. For each row it builds a renderer from the class name in the first entry, lets it
 * produce or reuse the view, fills it with the row's group and positions, and passes on the
 * callback that TCListView installs.
 */
package com.pelvirex.third.custody;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public class TCustodyAdapter extends BaseAdapter {

    private static final String TAG = "RiskAdapter";

    private LayoutInflater mInflater = null;

    private Context mContext = null;

    private TCustodyData mOperationData = null;

    public TCustodyAdapter(Context context, TCustodyData operationData) {
        this.mContext = context;
        this.mOperationData = operationData;
        // With a null context mInflater stays null and is passed to the renderers as is.
        if (mContext != null) {
            mInflater = LayoutInflater.from(mContext);
        }
    }

    /**
     * Adapter事件回调机制
     */
    private CallBack callBack;

    public void setCallBack(CallBack callBack)
    {
        this.callBack = callBack;
    }

    public void setOperationDate(TCustodyData operattionData)
    {
        this.mOperationData = operattionData;
    }

    @Override
    public int getCount() {

        return mOperationData.getDataCount();
    }

    @Override
    public TCItemData[] getItem(int position) {

        return mOperationData.getItem(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires getItemViewType to return values from 0 to 3; the renderers here
        // return 0 and 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        TCItemData[] item = getItem(position);
        // A new renderer instance is created on every call; if the class cannot be loaded,
        // createAdapter returns null and this line throws NullPointerException.
        TCItemAdapter adapter = mOperationData.createAdapter(item[0].getAdapterType());
        return adapter.getItemType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 获取对应的数据项
        TCItemData[] item = getItem(position);
        TCItemAdapter adpter = mOperationData.createAdapter(item[0]
                .getAdapterType());
        // 获取当前position对应的视图
        View currentView = adpter.getView(mContext, convertView, parent,
                mInflater);
        // 重新填充数据内容
        int group = mOperationData.getGroup(position);
        // This is the index of the row's first entry in the group's list, not the row number, e.g.
        // row 2 of a group with a header and step 2 gives 2.
        int positionInGroup = mOperationData.getIndexInGroup(position);
        adpter.fillOperationData(currentView, group, positionInGroup,
                position, item);
        // 设置回调参数
        adpter.setCallBack(callBack);
        return currentView;
    }

    /**
     * Adapter的事件回调接口
     */
    public interface CallBack {

        public void onItemClick(AdapterView<?> listView, View view, int group, int positionInGroup,
                int positionInGlobal, TCItemData item);
    }
}
