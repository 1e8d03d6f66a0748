/*
 * Feeds a list view one row per Money entry, showing its code and name. Rows reuse recycled views:
 * the first inflation stores a CurrencyListHolder in the view's tag, and later calls read the two
 * TextViews back from it instead of searching again. The adapter keeps the list it is given rather
 * than a copy, so add and clear change the caller's list itself. Neither they nor setItems refresh
 * the view until update is called.
 */
package cool.likecrazy.currency.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cool.likecrazy.currency.Adapters.Holders.CurrencyListHolder;
import cool.likecrazy.currency.Objects.Money;
import cool.likecrazy.currency.R;

import java.util.ArrayList;

public class CurrencyListAdapter extends BaseAdapter {
    private static final String TAG = "CurrencyListAdapter";
    Context mContext;
    private final LayoutInflater mLayoutInflater;
    public ArrayList<Money> items;


    public CurrencyListAdapter(Context context, ArrayList<Money> items) {
        this.mContext = context;
        this.items = items;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Money item = getItem(position);

        // Only new rows are inflated and given a holder; a recycled convertView already carries
        // one in its tag.
        if(convertView==null){
            convertView = mLayoutInflater.inflate(R.layout.layout_currency_list_item,parent,false);
            CurrencyListHolder vh=new CurrencyListHolder();
            vh.currency_item_code=(TextView)convertView.findViewById(R.id.currency_item_code);
            vh.currency_item_name=(TextView)convertView.findViewById(R.id.currency_item_name);
            convertView.setTag(vh);
        }
        CurrencyListHolder holder=(CurrencyListHolder)convertView.getTag();
        // Concatenating with "" hands setText a String, never an int that it would treat as a
        // resource id.
        holder.currency_item_code.setText(item.getCode()+"");
        holder.currency_item_name.setText(item.getName()+"");

        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Money getItem(int position) {
        return items.get(position);
    }



    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list changes order.
        return position;
    }

    public void add(Money item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
    }

    public void update() {
        notifyDataSetChanged();
    }

    public ArrayList<Money> getItems() {
        return items;
    }

    /**
     * Swaps the list reference without notifying; getCount and getView read the new list once
     * update is called or the view next lays out.
     */
    public void setItems(ArrayList<Money> items) {
        this.items =    items;
    }

    @Override
    public String toString() {
        return "CurrencyListAdapter{" +
                "items=" + items +
                '}';
    }
}
