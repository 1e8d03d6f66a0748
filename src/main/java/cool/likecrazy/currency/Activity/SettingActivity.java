/*
 * Shows the settings layout and starts CurrencyService each time its download button is tapped. It
 * passes no extras and does not read any outcome, so the download and its storing happen in the
 * service alone.
 */
package cool.likecrazy.currency.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import cool.likecrazy.currency.R;
import cool.likecrazy.currency.Service.CurrencyService;

/**
 * Settings screen: its one button starts the download of offline rates.
 */
public class SettingActivity extends ActionBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.downloadBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        startService(new Intent(this, CurrencyService.class));
    }
}
