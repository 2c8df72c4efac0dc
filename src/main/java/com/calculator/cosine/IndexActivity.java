/*
 * Runs a cosine calculator screen: on-screen digit keys build an angle in one field, and after
 * every edit or degree/radian switch the cosine is recomputed into the other field. onCreate shows
 * a progress overlay and calls setup, which wires the toolbar, drawer, radio group and keypad,
 * then fades the overlay out. When online, setup also counts launches toward a one-time rate
 * prompt and refreshes up to three promoted links. Those links live in default shared preferences;
 * LinksTask writes them from a server reply, and showSupportDialog reads them after a second quick
 * back press or the drawer's quit item.
 */
package com.calculator.cosine;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calculator.cosine.utils.App;
import com.calculator.cosine.utils.NetworkUtils;
import com.calculator.cosine.utils.ProgressAnimator;
import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Cosine calculator.
 */

public class IndexActivity extends AppCompatActivity
{
    /**
     * Angle input. Key handlers cast it to EditText to move the cursor, so the layout view must be
     * an EditText.
     */
    private TextView valueView;
    private TextView resultView;
    private ActionBar actionBar;
    private Toolbar toolbar;
    /**
     * Time of the last back press that showed the toast. Starting at 0 makes the first press
     * always count as a first press.
     */
    private long lastBackPressTime = 0;

    /**
     * True when the first radio button is checked; computeCosine reads it to decide whether to
     * convert the angle from degrees.
     */
    protected boolean useDegrees = true;

    /**
     * setupToolbar must run before setupViews because the drawer toggle is built with the toolbar
     * field. The network work starts only when a connection is present at launch.
     */
    private void setup(){

        setupToolbar();

        setupViews();

        setupKeypad();

        hideProgressWithDelay();

        if (NetworkUtils.isConnected(IndexActivity.this)) {
            // Rate prompt counter
            updateConnectCount();
            // Links
            fetchRemoteLinks();
        }
    }

//region ------------- Navigation drawer -------------
private void setupViews(){

    resultView = findViewById(R.id.val3Txt);
    valueView = findViewById(R.id.valTxt);

    // EditText focus fix :
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        // Keeps the soft keyboard from opening when a field gets focus, so the on-screen keypad is
        // the only input.
        valueView.setShowSoftInputOnFocus(false);
        resultView.setShowSoftInputOnFocus(false);
    } // Older APIs
    else{
        // Below Lollipop the same setter is looked up by reflection. Any failure is ignored, and
        // the fields keep the default keyboard behaviour.
        try {
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
            method.setAccessible(true);
            method.invoke(valueView, false);
            method.invoke(resultView, false);
        }
        catch (Exception e) {
        }
    }

    //degree / radian
    final RadioGroup radioGroup = findViewById(R.id.type);
    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
    {
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Takes the position of the checked button in the group: 0 selects degrees and any
            // other index selects radians. The result is recomputed at once with the new unit.
            int checkedIndex = group.indexOfChild(group.findViewById(checkedId));

            useDegrees = checkedIndex == 0;
            computeCosine();
        }
    });

    NavigationView navigationView = findViewById(R.id.nav_view);
    final DrawerLayout drawer = findViewById(R.id.drawer_layout);

    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
        }
    };
    // syncState after setting the listener makes the toolbar's drawer icon match the drawer's
    // current open or closed state.
    drawer.setDrawerListener(toggle);
    toggle.syncState();

    navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
        // Ids are tested one by one, and every item closes the drawer and returns true, which
        // marks it selected. The quit item goes through showSupportDialog, which finishes the
        // activity directly when offline.
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            int id = menuItem.getItemId();
            if (id == R.id.nav_quit)
                showSupportDialog();
            if (id == R.id.nav_rate)
                rateApp();
            if (id == R.id.nav_policy)
                openPrivacyPolicy();
            if (id == R.id.nav_others)
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Appmaker")));
            drawer.closeDrawers();
            return true;
        }
    });

}

    private void setupToolbar(){

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // setSupportActionBar runs first so that getSupportActionBar returns the toolbar-backed
        // bar these calls configure.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.app_name));

    }

    /**
     * Starts LinksTask when no title1 is stored or the stored links are more than 30 whole days
     * old. TimeUnit.DAYS.convert truncates, so an age of 30 days 23 hours still counts as 30 and
     * no refresh happens until day 31. A missing last_launch reads as 0, which gives a very large
     * age and so forces a refresh.
     */
    private void fetchRemoteLinks(){

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Links validity
        boolean needUpdate = false;

        // Read title1 if already saved
        if (!TextUtils.isEmpty(pref.getString("title1","")) ){

            // Check link freshness
            long lastLaunchTime =  pref.getLong("last_launch",0);
            Date oldDate = new Date(lastLaunchTime);
            Date newDate = new Date();
            long diff = newDate.getTime() - oldDate.getTime();
            if (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) > 30)
                needUpdate = true;
        }
        else
            needUpdate = true;

        // Update
        if (needUpdate)
            new LinksTask().execute();
    }

    private void showSupportDialog(){

        // When offline, the activity finishes without showing the dialog.
        if (!NetworkUtils.isConnected(this)) {
            finish();
            return;
        }

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_warning);
        dialog.setCancelable(true);

        // Copies the dialog window's current attributes so only width and height change; they are
        // applied after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        LinearLayout lyt_act = dialog.findViewById(R.id.other_action);
        // Pref
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Stored values take precedence, and string resources supply the defaults until a server
        // reply has been saved.
        String title1 = pref.getString("title1",getString(R.string.title1));
        String link1 =  pref.getString("link1",getString(R.string.link1));
        String title2 = pref.getString("title2",getString(R.string.title2));
        String link2 =  pref.getString("link2",getString(R.string.link2));
        String title3 = pref.getString("title3",getString(R.string.title3));
        String link3 =  pref.getString("link3",getString(R.string.link3));

        // The extra-actions row is shown when at least one title is non-empty; otherwise it keeps
        // the visibility set in the layout.
        if (!TextUtils.isEmpty(title1) || !TextUtils.isEmpty(title2) || !TextUtils.isEmpty(title3) )
            lyt_act.setVisibility(View.VISIBLE);

        ((Button) dialog.findViewById(R.id.trad1)).setText(title1);
        ((Button) dialog.findViewById(R.id.trad2)).setText(title2);
        ((Button) dialog.findViewById(R.id.trad3)).setText(title3);

        dialog.findViewById(R.id.trad1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openMarketPage(link1);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.trad2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openMarketPage(link2);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.trad3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openMarketPage(link3);
                dialog.dismiss();
            }
        });

        // Each link button is hidden when its title is empty, so only links that have a title can
        // be tapped.
        dialog.findViewById(R.id.trad1).setVisibility(TextUtils.isEmpty(title1) ? View.GONE : View.VISIBLE);
        dialog.findViewById(R.id.trad2).setVisibility(TextUtils.isEmpty(title2) ? View.GONE : View.VISIBLE);
        dialog.findViewById(R.id.trad3).setVisibility(TextUtils.isEmpty(title3) ? View.GONE : View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.content)).setText(Html.fromHtml(getString(R.string.support_app)));
        dialog.findViewById(R.id.bt_rate).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rateApp();
                dialog.dismiss();
            }
        });

        // Close dismisses the dialog and finishes the activity. Since the dialog is
        // cancelable, back dismisses it and keeps the activity.
        dialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }
//endregion

//region ------------- Activities overriden methods -------------

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        App.tracker.setScreenName("Index");

        NetworkUtils.setSystemBarColor(this, R.color.grey_1000);

        // The overlay is shown before setup, whose hideProgressWithDelay then hides it and reveals
        // the main layout.
        showProgress();

        setup();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; every press goes through
        // the two-press check.
        handleBackPress();
    }

//endregion

//region ------------- App functions -------------
    public class LinksTask extends AsyncTask<String, String, String> {

        /**
         * Sends the package name and default locale as form fields, with the locale written via
         * its toString, e.g. en_US. Any exception becomes a text result, which fails JSON parsing
         * in onPostExecute and so changes nothing.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
					/*json object to be sent to server*/
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("package", getApplicationContext().getPackageName());
                jsonObject.put("lang", Locale.getDefault());

                return HttpFormClient.postForm("http://www.links.appmaker.example/api/link", jsonObject);
            } catch (Exception e) {
                return "Exception: " + e.getMessage();
            }
        }

        /**
         * Runs on the UI thread, and a null result from a non-200 reply is skipped. Each titleN
         * key needs a matching linkN key, or getString throws; the catch then stops processing but
         * keeps values already applied. Only a title1 entry refreshes last_launch, so a reply with
         * just title2 and link2 saves those but leaves the 30-day clock unchanged.
         */
        @Override
        protected void onPostExecute(String result) {
            //parse JSON data
            if (result != null)
            {
                try {

                    // Preference
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    JSONObject jObject = new JSONObject(result);

                    if (jObject.has("title1")){
                        String title = jObject.getString("title1");
                        pref.edit().putString("title1",title).apply();
                        String link = jObject.getString("link1");
                        pref.edit().putString("link1",link).apply();
                        // Date
                        pref.edit().putLong("last_launch",new Date().getTime()).apply();
                    }

                    if (jObject.has("title2")){
                        String title = jObject.getString("title2");
                        pref.edit().putString("title2",title).apply();
                        String link = jObject.getString("link2");
                        pref.edit().putString("link2",link).apply();
                    }

                    if (jObject.has("title3")){
                        String title = jObject.getString("title3");
                        pref.edit().putString("title3",title).apply();
                        String link = jObject.getString("link3");
                        pref.edit().putString("link3",link).apply();
                    }

                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }
    }

    /**
     * Counts launches that had a connection. The stored count goes from 0 to 1 to 2; the third
     * such launch finds 2, shows the rate prompt and stores 3. From then on nothing changes, so
     * the prompt appears only once.
     */
    private void updateConnectCount(){

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int count = pref.getInt("total_connect",0);

        if (count < 2){
            // Count it
            pref.edit().putInt("total_connect", ++count).apply();

        }// count >= 2
        else{
            if (count == 2) {
                showRatePrompt();
                pref.edit().putInt("total_connect", ++count).apply();
            }
        }

    }

    /**
     * Tries the store app's market: URI first. If no activity handles it, the same package id is
     * opened as a web page.
     */
    public void openMarketPage(String link) {
        String url = "market://details?id=" + link;
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + link)));
        }
    }

    public void appendDigit(String digit)
    {
        // Value field
        resultView.setError(null);
        valueView.setError(null);

        // Each key appends to the end of the current text, so digits build left to right: 4 then 5
        // gives 45. The cursor is then placed after the last digit.
        valueView.setText(valueView.getText().toString() + (digit));
        valueView.setEnabled(false);
        valueView.setEnabled(true);
        ((EditText)valueView).setSelection(valueView.getText().length());

        computeCosine();
    }

    /**
     * Null or empty input is returned unchanged; otherwise one character is dropped from the end,
     * so "123" becomes "12".
     */
    public String removeLastChar(String s) {
        return (s == null || s.length() == 0)
                ? s
                : (s.substring(0, s.length()-1));
    }

    public void setupKeypad()
    {
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                appendDigit("1");
            }});

        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                appendDigit("2");
            }});

        findViewById(R.id.button3).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                appendDigit("3");
            }});

        findViewById(R.id.button4).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                appendDigit("4");
            }});

        findViewById(R.id.button5).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                appendDigit("5");
            }});

        findViewById(R.id.button6).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                appendDigit("6");
            }});

        findViewById(R.id.button7).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                appendDigit("7");
            }});

        findViewById(R.id.button8).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                appendDigit("8");
            }});

        findViewById(R.id.button9).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                appendDigit("9");
            }});

        findViewById(R.id.button0).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                appendDigit("0");
            }});

        findViewById(R.id.buttonerase).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                resultView.setError(null);
                valueView.setError(null);
                // Erase does nothing to an empty field but always recomputes, which shows N/A once
                // the field becomes empty.
                if (valueView.getText().toString().length() > 0){
                    valueView.setText(removeLastChar(valueView.getText().toString()));
                    ((EditText)valueView).setSelection(valueView.getText().length());
                }
                computeCosine();
            }});

        findViewById(R.id.buttonclear).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                valueView.setError(null);
                if (valueView.getText().toString().length() > 0)
                {
                    // Clearing empties the field, and the recompute that follows then shows N/A in
                    // the result.
                    valueView.setText("");
                    ((EditText)valueView).setSelection(valueView.getText().length());

                }
                computeCosine();
            }});
    }//setupKeypad

    /**
     * A press more than 2000 ms after the last recorded one only shows a toast and records its
     * time; a press within that window opens the support dialog. For example, presses at 0 ms and
     * 1500 ms open it, while presses at 0 ms and 2500 ms give two toasts. The time is not reset
     * after the dialog, so further quick presses open it again.
     */
    public void handleBackPress(){

        // Ask for a second press before showing the support dialog
        if (System.currentTimeMillis() - lastBackPressTime > 2000L){

            Toast.makeText(this, getResources().getString(R.string.quit_again), Toast.LENGTH_SHORT).show();

            lastBackPressTime = System.currentTimeMillis();
            return;
        }

        showSupportDialog();
    }

    public void showProgress() {
        LinearLayout lyt_progress = findViewById(R.id.lyt_progress);
        lyt_progress.setVisibility(View.VISIBLE);
        lyt_progress.setAlpha(1.0f);
    }

    public void computeCosine(){

        try
        {

            valueView.setError(null);

            // Is value field not empty ?
            if(!TextUtils.isEmpty(valueView.getText().toString())){

                // Commas are treated as decimal points, so 0,5 parses as 0.5. Text that is not a
                // number throws and is caught below, which blanks the result.
                Double angle = Double.valueOf(valueView.getText().toString().replace(',', '.'));
                NumberFormat formatter = new DecimalFormat("##.######");
                NumberFormat formatterSmall = new DecimalFormat("##");

                // In degrees mode the angle is first converted to radians, so 60 gives a cosine
                // close to 0.5, printed with at most six fraction digits.
                double cosine = Math.cos(useDegrees ? Math.toRadians(angle) : angle);

                // A result of exactly zero uses the pattern with no fraction part.
                if(cosine == 0d)
                    resultView.setText(formatterSmall.format(cosine));
                else
                    resultView.setText(formatter.format(cosine));

            }
            else
                resultView.setText("N/A");

        }
        catch(Exception exception)
        {
            // Any parse or format failure leaves the result empty rather than showing an error.
            resultView.setText("");
        }
    }

    public void openPrivacyPolicy() {
        // The app name is appended as the app query value of the privacy page address.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://appmaker.example/privacy_policy?app="+getString(R.string.app_name)));
        startActivity(intent);
    }

    /**
     * Uses the same store-then-web fallback as openMarketPage, with this app's own package name as
     * the id.
     */
    public void rateApp() {

        String link = getApplicationContext().getPackageName();
        String url = "market://details?id=" + link;
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + link)));
        }
    }

    protected void showRatePrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(Html.fromHtml(getString(R.string.support_app2)));
        // The close button has no action of its own; the dialog simply dismisses.
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(R.string.five_stars, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                rateApp();
            }
        });
        builder.show();
    }

    /**
     * Hide animation
     */
    public void hideProgressWithDelay() {

        final LinearLayout lyt_progress = findViewById(R.id.lyt_progress);
        final LinearLayout main = findViewById(R.id.activity_main);

        // Hide animation
        ProgressAnimator.hide(lyt_progress);

        // The handler is created on the UI thread, so the main layout is revealed there 400 ms
        // after the overlay starts hiding.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ProgressAnimator.show(main);
            }
        }, 400);
    }
//endregion
}
