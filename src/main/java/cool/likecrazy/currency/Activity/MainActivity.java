/*
 * Runs a two-currency converter screen. Each time it resumes, it requests the rate for the pair
 * held in Appc's static codes and shows a loading dialog. On the "Currency" reply it either parses
 * the live rates or falls back to an offline rate. An on-screen keypad types only into
 * CurrencyMoneyTxt, and every change recomputes BaseMoneyTxt as that amount times rate. The two
 * buttons open CurrencyActivity to choose either side, and swap exchanges the pair in Appc before
 * reloading.
 */
package cool.likecrazy.currency.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import cool.likecrazy.currency.Appc;
import cool.likecrazy.currency.R;
import cool.likecrazy.currency.Utils.AtDialog;
import cool.likecrazy.currency.Utils.CurrencyUtils;
import cool.likecrazy.currency.Utils.Logger;
import cool.likecrazy.currency.volley.VolleyRequest;
import cool.likecrazy.currency.volley.VolleyResponseInterface;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity implements VolleyResponseInterface, View.OnClickListener {
    Tracker tracker;
    TextView action_bar_title,baseCurrency;
    EditText BaseMoneyTxt,CurrencyMoneyTxt;
    Button BaseMoneyBtn,CurrencyMoneyBtn;
    InputMethodManager inputManager;
        VolleyRequest vrCurrency;
    /**
     * Multiplier from a currencyCode amount to its paramCode amount, as in the label "1 X = rate
     * Y". It stays 1 until the first online or offline rate is set.
     */
    public double rate=1;
    double CurrencyMoney=1,BaseMoney=0;

    AtDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
        setContentView(R.layout.activity_main);
        // Each creation sends one screen view named "android_main" through the app tracker, with
        // advertising-ID collection enabled.
        tracker = Appc.getInstance().getTracker(Appc.TrackerName.APP_TRACKER);
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("android_main");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        init_actionBar();
        // onResume always follows onCreate, so the buttons and loadingDialog made here exist
        // before onLoad first uses them.
        init();


    }

    /**
     * Runs on first display and on every return, for example from CurrencyActivity or
     * SettingActivity. The button labels and rate are therefore rebuilt from whatever codes Appc
     * holds at that moment.
     */
    protected void onResume() {
        super.onResume();
        onLoad();
    }

    void onLoad(){
        BaseMoneyBtn.setText(Appc.paramName+" ("+Appc.paramCode+") >");
        CurrencyMoneyBtn.setText(Appc.currencyName+" ("+Appc.currencyCode+") >");
        // Asks for both directions of the pair. For currencyCode USD and paramCode EUR the query
        // is "USDEUR","EURUSD", with the quotes kept.
        String query="\"" +Appc.currencyCode+Appc.paramCode+  "\",\"" +Appc.paramCode+Appc.currencyCode+  "\"";
        // Spaces in the assembled URL are replaced by %20. The "Currency" tag is what
        // VolleyJsonReturn and VolleyErrorReturn match on.
        vrCurrency=new VolleyRequest((Appc.api_url_header+query+Appc.api_url_footer).replaceAll(" ","%20"),"Currency",Request.Method.GET,1);
        vrCurrency.addListener(this);
        vrCurrency.JsonGetRequest();
        // The dialog is shown after the request is queued and is closed by whichever response
        // callback arrives.
        loadingDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item opens SettingActivity; every other item falls through to the
            // default handling.
            Intent i=new Intent(this,SettingActivity.class);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    public void init_actionBar(){
        // Hides the default title and puts the inflated custom layout in its place, keeping a
        // reference to its title view.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setBackgroundDrawable(Appc.ActionBarBg);
        View v = LayoutInflater.from(this).inflate(R.layout.layout_action_bar, null);
        action_bar_title = (TextView)v.findViewById(R.id.action_bar_title);
        getSupportActionBar().setCustomView(v);

    }

    public void init(){
        // Created here, before any request, because both Volley callbacks dismiss it.
        loadingDialog = new AtDialog(this);
        BaseMoneyTxt=(EditText)findViewById(R.id.baseMoneyEdt);
        CurrencyMoneyTxt=(EditText)findViewById(R.id.currencyMoneyEdt);
        baseCurrency=(TextView)findViewById(R.id.baseCurrency);

        BaseMoneyBtn=(Button)findViewById(R.id.baseMoneyImg);
        CurrencyMoneyBtn=(Button)findViewById(R.id.currencyMoneyImg);
        BaseMoneyBtn.setOnClickListener(this);
        CurrencyMoneyBtn.setOnClickListener(this);
        // This activity is the single click listener for the pickers, the swap button and the
        // keypad; onClick tells them apart by view id.
        findViewById(R.id.swapBtn).setOnClickListener(this);
        //number
        findViewById(R.id.num0).setOnClickListener(this);
        findViewById(R.id.num1).setOnClickListener(this);
        findViewById(R.id.num2).setOnClickListener(this);
        findViewById(R.id.num3).setOnClickListener(this);
        findViewById(R.id.num4).setOnClickListener(this);
        findViewById(R.id.num5).setOnClickListener(this);
        findViewById(R.id.num6).setOnClickListener(this);
        findViewById(R.id.num7).setOnClickListener(this);
        findViewById(R.id.num8).setOnClickListener(this);
        findViewById(R.id.num9).setOnClickListener(this);
        findViewById(R.id.dot).setOnClickListener(this);

        findViewById(R.id.del).setOnClickListener(this);

        // TYPE_NULL stops the system keyboard for this field; CurrencyMoneyTxt has none set and
        // relies on the hideSoftInputFromWindow calls below.
        BaseMoneyTxt.setInputType(InputType.TYPE_NULL);
        inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Returning true consumes the touch, so the EditText's own touch handling does not run.
        // Instead the field takes focus, the soft keyboard is hidden and the cursor moves to the
        // end, which leaves the app keypad as the way to type.
        BaseMoneyTxt.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                BaseMoneyTxt.requestFocus();
                BaseMoneyTxt.setFocusable(true);
                inputManager.hideSoftInputFromWindow(BaseMoneyTxt.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                BaseMoneyTxt.setSelection(BaseMoneyTxt.length());

                return true;
            }
        });
        BaseMoneyTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseMoneyTxt.requestFocus();
                BaseMoneyTxt.setFocusable(true);
                inputManager.hideSoftInputFromWindow(BaseMoneyTxt.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                BaseMoneyTxt.setSelection(BaseMoneyTxt.length());
            }
        });

        // Same handling as BaseMoneyTxt. It matters most here, because the keypad's digits and dot
        // act only while this field is focused.
        CurrencyMoneyTxt.setOnTouchListener(new View.OnTouchListener() {


            public boolean onTouch(View v, MotionEvent event) {
                CurrencyMoneyTxt.requestFocus();
                CurrencyMoneyTxt.setFocusable(true);
                CurrencyMoneyTxt.setSelection(CurrencyMoneyTxt.length());
                inputManager.hideSoftInputFromWindow(CurrencyMoneyTxt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                return true;
            }
        });
        CurrencyMoneyTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CurrencyMoneyTxt.requestFocus();
                CurrencyMoneyTxt.setFocusable(true);
                CurrencyMoneyTxt.setSelection(CurrencyMoneyTxt.length());
                inputManager.hideSoftInputFromWindow(CurrencyMoneyTxt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }
    public void VolleyJsonArrayReturn(String tag, JSONArray json) {

    }

    public void VolleyJsonReturn(String tag, JSONObject json) {
        // Only the "Currency" reply is parsed into Appc.currencyArrayList before setRate runs. The
        // dialog is dismissed for any tag.
        if(tag.equals("Currency")){
            Appc.currencyArrayList= CurrencyUtils.parse(getApplicationContext(),json);
            setRate();
        }
        loadingDialog.dismiss();
    }

    public void VolleyErrorReturn(String tag,int code,String message) {
        // Code and message are logged joined with no separator. On a "Currency" failure the rate
        // comes from getOfflineCurrencyRate, so the screen can still convert.
        Logger.e(code+message);
        if(tag.equals("Currency")){
            setOfflineRate();
        }
        loadingDialog.dismiss();
    }
    public void setRate(){
        // Both amounts are cleared so that nothing computed with the previous rate stays on
        // screen. With USD, EUR and rate 2, the label reads "1 USD = 2.0 EUR".
        BaseMoneyTxt.setText("");
        CurrencyMoneyTxt.setText("");
        rate= CurrencyUtils.getCurrencyRate(Appc.currencyCode,Appc.paramCode);
        baseCurrency.setText("1 "+Appc.currencyCode+" = "+rate+" "+Appc.paramCode);
        CurrencyMoneyTxt.setSelection(CurrencyMoneyTxt.length());
    }
    public  void setOfflineRate(){
        // Same steps as setRate, except the rate comes from getOfflineCurrencyRate using the
        // application context.
        BaseMoneyTxt.setText("");
        CurrencyMoneyTxt.setText("");
        rate= CurrencyUtils.getOfflineCurrencyRate(getApplicationContext(),Appc.currencyCode,Appc.paramCode);
        baseCurrency.setText("1 "+Appc.currencyCode+" = "+rate+" "+Appc.paramCode);
        CurrencyMoneyTxt.setSelection(CurrencyMoneyTxt.length());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.currencyMoneyImg:
                Intent i= new Intent(this,CurrencyActivity.class);
                // The "type" extra tells CurrencyActivity which side is being chosen: 0 from the
                // currency button, 1 from the base button.
                i.putExtra("type",0);
                startActivity(i);
                break;
            case R.id.swapBtn:
                // Exchanging the codes alone would leave the old rate and labels in place. onLoad
                // relabels both buttons and fetches the new pair's rate, and its reply clears both
                // amounts.
                swap();
                onLoad();
                break;
            case R.id.baseMoneyImg:
                Intent in=new Intent(this,CurrencyActivity.class);
                in.putExtra("type",1);
                startActivity(in);
                break;
            //number
            case R.id.num1:
                inputNumber(1);
                break;
            case R.id.num2:
                inputNumber(2);
                break;
            case R.id.num3:
                inputNumber(3);
                break;
            case R.id.num4:
                inputNumber(4);
                break;
            case R.id.num5:
                inputNumber(5);
                break;
            case R.id.num6:
                inputNumber(6);
                break;
            case R.id.num7:
                inputNumber(7);
                break;
            case R.id.num8:
                inputNumber(8);
                break;
            case R.id.num9:
                inputNumber(9);
                break;
            case R.id.num0:
                inputNumber(0);
                break;
            case R.id.del:
                delNumber();
                break;
            case R.id.dot:
                // One decimal point per amount, typed like a digit into the focused currency field.
                if(CurrencyMoneyTxt.isFocused() && !CurrencyMoneyTxt.getText().toString().contains(".")){
                    CurrencyMoneyTxt.append(".");
                    CurrencyMoneyTxt.setSelection(CurrencyMoneyTxt.length());
                }
                break;
            default:
                break;
        }
    }
    void swap(){
        // Swaps the code and name of the two sides in Appc's static fields, which is where onLoad
        // and the rate lookups read them.
        String tmpCode=Appc.paramCode;
        String tmpName=Appc.paramName;
        Appc.paramCode=Appc.currencyCode;
        Appc.paramName=Appc.currencyName;
        Appc.currencyCode=tmpCode;
        Appc.currencyName=tmpName;
    }
    void inputNumber(int i){
        // Digits are ignored unless CurrencyMoneyTxt has focus. Each digit is appended and the
        // whole text reparsed: with rate 2, pressing 1 then 2 gives "12" and BaseMoneyTxt "24.0".
        if(CurrencyMoneyTxt.isFocused()){
            CurrencyMoneyTxt.setText(CurrencyMoneyTxt.getText().toString()+i);
            // A parse failure is only logged, which leaves BaseMoneyTxt at its last value.
            try{
                Double currencyMoney=Double.parseDouble(CurrencyMoneyTxt.getText().toString());
                BaseMoneyTxt.setText(Double.toString(currencyMoney*rate));
            }
            catch(Exception e){
                Logger.e(e.toString());
            }
            // setText resets the cursor, so it is moved back to the end for the next append.
            CurrencyMoneyTxt.setSelection(CurrencyMoneyTxt.length());
        }
    }

    /**
     * Works on CurrencyMoneyTxt whatever field has focus; an empty field is left as it is, with
     * only the cursor reset. When what is left is no number, such as "", BaseMoneyTxt is cleared.
     */
    void delNumber(){

            int lastIndex= CurrencyMoneyTxt.getText().length();
            if(lastIndex>0){
                // Drops the last character. A trailing dot still parses, so with rate 2, deleting
                // from "12.5" leaves "12." and BaseMoneyTxt "24.0".
                CurrencyMoneyTxt.setText(CurrencyMoneyTxt.getText().toString().substring(0,lastIndex-1));
                try{
                    Double currencyMoney=Double.parseDouble(CurrencyMoneyTxt.getText().toString());
                    BaseMoneyTxt.setText(Double.toString(currencyMoney*rate));
                }
                catch(Exception e){
                    Logger.e(e.toString());
                    BaseMoneyTxt.setText("");
                }
            }
            CurrencyMoneyTxt.setSelection(CurrencyMoneyTxt.length());
    }


}
