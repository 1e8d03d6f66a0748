/*
 * Lets the user pick a currency from the list in Appc.moneyArrayList and writes the picked code
 * and name into one of Appc's two static pairs, then closes. Nothing is returned to the caller.
 * The choice is visible only through those static fields.
 */
package cool.likecrazy.currency.Activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cool.likecrazy.currency.Adapters.CurrencyListAdapter;
import cool.likecrazy.currency.Appc;
import cool.likecrazy.currency.Objects.Money;
import cool.likecrazy.currency.R;

/**
 * Currency picker. The extra "type" tells which side a tap sets: 0 the currency, 1 the param.
 */
public class CurrencyActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency);
        // With no "type" extra this is 0, so a tap sets the currency side.
        type = getIntent().getIntExtra("type", 0);
        ListView list = (ListView) findViewById(R.id.currency_list);
        list.setAdapter(new CurrencyListAdapter(this, Appc.moneyArrayList));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter was built on Appc.moneyArrayList, so each item is cast to Money.
        Money money = (Money) parent.getItemAtPosition(position);
        // Only 0 selects the currency side. Any other value, 1 or otherwise, sets the param side.
        if (type == 0) {
            Appc.currencyCode = money.getCode();
            Appc.currencyName = money.getName();
        } else {
            Appc.paramCode = money.getCode();
            Appc.paramName = money.getName();
        }
        // No result is set, so the caller reads the choice from Appc.
        finish();
    }
}
