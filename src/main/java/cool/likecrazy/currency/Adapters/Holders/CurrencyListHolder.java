/*
 * Holds two public TextView references, one for a list item's code and one for its name.
 */
package cool.likecrazy.currency.Adapters.Holders;

import android.widget.TextView;

public class CurrencyListHolder {
    public TextView currency_item_code;
    public TextView currency_item_name;
}
