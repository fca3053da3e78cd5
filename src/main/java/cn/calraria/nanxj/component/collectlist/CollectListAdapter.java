/*
 * Adapts a list of collect requests to a ListView, one row per request showing its express number
 * and then sender and phone number. The adapter keeps the list it is given, so rows show that
 * list's contents at the time they are drawn.
 */
package cn.calraria.nanxj.component.collectlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.model.api.CollectRequest;

import java.util.List;

public class CollectListAdapter extends BaseAdapter {
    /**
     * 快递单对象列表
     */
    private List<CollectRequest> collectRequestList;
    private Context context;

    public CollectListAdapter(Context context, List<CollectRequest> list) {
        this.collectRequestList = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return collectRequestList.size();
    }

    @Override
    public Object getItem(int position) {
        return collectRequestList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the request itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; a new row is inflated only when the list has none to
        // hand over.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_collect_list, null);
        }

        TextView code = (TextView) convertView.findViewById(R.id.code);
        TextView info = (TextView) convertView.findViewById(R.id.info);

        CollectRequest collectRequest = collectRequestList.get(position);
        code.setText(collectRequest.getExpressNumber());
        // Shown as "<sender> / <phone number>".
        info.setText(collectRequest.getSender() + " / " + collectRequest.getPhoneNumber());

        return convertView;
    }
}
