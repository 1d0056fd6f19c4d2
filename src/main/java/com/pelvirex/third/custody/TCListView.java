/*
 * ListView that reports row clicks to one OnTCItemClickListener with the row's group, group-local
 * position, global position and data entry. The standard setOnItemClickListener is blocked, and
 * setting a TCustodyAdapter hands it the inner callback, so clicks raised by the adapter's
 * renderers are forwarded to the listener.
 */
package com.pelvirex.third.custody;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class TCListView extends ListView {

    /**
     * 事件处理
     */
    private OnTCItemClickListener _tc_item_lis = null;

    public TCListView(Context context) {
        super(context);
    }

    public TCListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TCListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init() {}


    private InnerItemClickListener mInnerItemList = new InnerItemClickListener();


    private InnerAdapterCallback mCallback = new InnerAdapterCallback();

    /**
     * 统一处理各种Item事件
     */
    private class InnerItemClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The tag must be a TCItemViewHolder, or the cast throws ClassCastException; a null
            // tag or a holder without data means the click is not reported.
            TCItemViewHolder l_holder = (TCItemViewHolder) view.getTag();
            if(_tc_item_lis != null && l_holder != null && l_holder._item_data != null)
            {
                _tc_item_lis.OnTCItemClick(parent, view, l_holder.group, l_holder.positionInGroup,
                        l_holder.positionInGlobal, l_holder._item_data);
            }
        }
    }

    /**
     * Adapter的事件回调函数
     */
    private class InnerAdapterCallback implements TCustodyAdapter.CallBack {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int group,
                                int positionInGroup, int positionInGlobal,
                                TCItemData item) {

            if(_tc_item_lis != null)
            {
                _tc_item_lis.OnTCItemClick(parent, view, group, positionInGroup,
                        positionInGlobal, item);
            }
        }

    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Throws for every argument, null included, so click handling goes only through
        // setOnTCItemClickListener.
        throw new UnsupportedOperationException(
            "Use setOnTCItemClickListener() instead");
    }

    public void setOnTCItemClickListener(OnTCItemClickListener listener) {
        _tc_item_lis = listener;
        init();
    }

    /**
     * 事件处理接口
     */
    public interface OnTCItemClickListener {

        public void OnTCItemClick(AdapterView<?> parent, View view, int group, int positionInGroup,
                               int positionInGlobal, TCItemData item);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The callback is wired only for TCustodyAdapter instances; other adapters are set without
        // it.
        if (adapter instanceof TCustodyAdapter) {
            ((TCustodyAdapter) adapter).setCallBack(mCallback);
        }
    }
}
