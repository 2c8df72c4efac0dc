/*
 * Robolectric tests that drive IndexActivity through its keypad, unit choice, drawer, back key and
 * dialogs, then check the shown texts, started intents, stored preferences and analytics screen
 * name. Each test first calls start(), which fills the shared activity field that every helper
 * reads. Preferences and connectivity are reached through the application context, so a test can
 * seed keys or drop the network before or between starts. Background work is run synchronously, so
 * whatever the activity stores in the background is in place once start() returns.
 */
package com.calculator.cosine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.resources.StringIds;
import com.calculator.cosine.utils.App;
import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest
{
    /**
     * Null until start() runs; the helpers below dereference it, so each test calls start() before
     * pressing or reading views.
     */
    private IndexActivity activity;

    @Before
    public void runBackgroundWorkAtOnce() {
        // AsyncTask work runs on the calling thread at once, so background fetches and stores
        // finish inside setup() rather than on another thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void start() {
        // setup() takes the activity through create, start, resume and visible; idling the main
        // looper for three seconds then lets delayed main-thread work, such as timed fades, finish
        // before the startup assertions on the progress view and main layout.
        activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Clicks the views in the given order, like tapping keys one after another; an id missing from
     * the layout makes findViewById return null and the click throw.
     */
    private void press(int... ids) {
        for (int id : ids)
            activity.findViewById(id).performClick();
    }

    private String result() {
        return text(activity.findViewById(R.id.val3Txt));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Pops the next queued started intent and returns its data URI, so each call sees the
     * following intent; with none queued the call throws a NullPointerException.
     */
    private String opened() {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void startShowsTheCalculatorBehindTheToolbar() {
        start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Cosine calculator", toolbar.getTitle());
        assertNotNull(toolbar.getNavigationIcon());
        assertEquals(activity.getColor(R.color.grey_1000), activity.getWindow().getStatusBarColor());
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_progress).getVisibility());
        View main = activity.findViewById(R.id.activity_main);
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(1f, main.getAlpha(), 0f);
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // The tracker keeps the screen name under "&cd", so this reads back the name the activity
        // reported.
        assertEquals("Index", App.tracker.get("&cd"));
    }

    @Test
    public void keypadShowsTheCosineOfDegrees() {
        start();
        // Worked values: 60 degrees gives 0.5, 90 gives exactly "0" with no tiny residue, and 180
        // gives -1; clear comes first so the digits do not append to the previous entry.
        press(R.id.button6, R.id.button0);
        assertEquals("0.5", result());
        press(R.id.buttonclear, R.id.button9, R.id.button0);
        assertEquals("0", result());
        press(R.id.buttonclear, R.id.button1, R.id.button8, R.id.button0);
        assertEquals("-1", result());
    }

    @Test
    public void radiansRecomputeAtOnce() {
        start();
        press(R.id.button3);
        // Three degrees gives cos ≈ 0.99863; choosing radians recomputes the same entry without a
        // key press as cos 3 rad ≈ -0.989992, and switching back restores the degree result.
        assertEquals("0.99863", result());
        RadioGroup type = activity.findViewById(R.id.type);
        type.getChildAt(1).performClick();
        assertEquals("-0.989992", result());
        type.getChildAt(0).performClick();
        assertEquals("0.99863", result());
    }

    @Test
    public void eraseDropsTheLastDigitAndClearEmpties() {
        start();
        press(R.id.button1, R.id.button8, R.id.button0, R.id.buttonerase);
        // Erasing 180 leaves 18, and cos 18° ≈ 0.951057; two more erases empty the entry, which
        // shows N/A, and clear empties the entry text as well.
        assertEquals("18", text(activity.findViewById(R.id.valTxt)));
        assertEquals("0.951057", result());
        press(R.id.buttonerase, R.id.buttonerase);
        assertEquals("N/A", result());
        press(R.id.button6, R.id.buttonclear);
        assertEquals("", text(activity.findViewById(R.id.valTxt)));
        assertEquals("N/A", result());
    }

    @Test
    public void drawerItemsOpenTheirPagesAndCloseTheDrawer() {
        start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Items and pages pair by index; quit has no page, so only its drawer closing is checked
        // here and its dialog at the end.
        int[] items = {R.id.nav_rate, R.id.nav_policy, R.id.nav_others, R.id.nav_quit};
        String[] pages = {"market://details?id=com.calculator.cosine",
                "http://appmaker.example/privacy_policy?app=Cosine calculator",
                "https://play.google.com/store/apps/developer?id=Appmaker", null};
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < items.length; i++) {
            // Opened without animation so the item action starts from a fully open drawer.
            drawer.openDrawer(GravityCompat.START, false);
            nav.getMenu().performIdentifierAction(items[i], 0);
            // Robolectric draws no frames by itself, and the drawer slides shut one drawn frame at a time.
            for (int frame = 0; frame < 10; frame++) {
                activity.getWindow().getDecorView().draw(canvas);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // Fails if the ten drawn frames were not enough for the drawer to slide shut.
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            if (pages[i] != null)
                assertEquals(pages[i], opened());
        }
        // The last item, quit, leaves a dialog showing instead of opening a page.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void secondBackWithinTwoSecondsOpensTheSupportDialog() {
        start();
        activity.onBackPressed();
        // The first back press only shows the toast; the dialog needs a second press.
        assertEquals("Press back again to quit", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backAfterTwoSecondsAsksAgainAndOfflineBackFinishes() throws Exception {
        start();
        activity.onBackPressed();
        // Real time passes here, not looper time, so 2.1 seconds exceed the two-second window and
        // the next press counts as a first press again, showing no dialog.
        Thread.sleep(2100);
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        // With no active network the next press finishes the activity instead of opening the
        // dialog.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }

    /**
     * Two back presses in quick succession, within the two-second window, open the support dialog.
     */
    private Dialog openSupportDialog() {
        activity.onBackPressed();
        activity.onBackPressed();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void supportDialogOffersStoredLinks() {
        // Seeds one titled link, an empty second title and no third; last_launch set to now keeps
        // the activity from fetching links that would replace the seeded values.
        prefs().edit().putString("title1", "Sine").putString("link1", "com.x.sine").putString("title2", "")
                .putLong("last_launch", System.currentTimeMillis()).apply();
        start();
        Dialog dialog = openSupportDialog();
        assertEquals(activity.getString(R.string.support_app), text(dialog.findViewById(R.id.content)));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.other_action).getVisibility());
        assertEquals("Sine", text(dialog.findViewById(R.id.trad1)));
        // An empty or absent title hides its button.
        assertEquals(View.GONE, dialog.findViewById(R.id.trad2).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.trad3).getVisibility());
        dialog.findViewById(R.id.trad1).performClick();
        // A stored link is a package name that becomes a market URI, and tapping it also dismisses
        // the dialog.
        assertEquals("market://details?id=com.x.sine", opened());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void supportDialogFallsBackToResourcesAndRatesOrCloses() {
        start();
        Dialog dialog = openSupportDialog();
        // With nothing stored, the first two titles come from the app's own strings.
        assertEquals("Sine calculator", text(dialog.findViewById(R.id.trad1)));
        assertEquals("Tangent calculator", text(dialog.findViewById(R.id.trad2)));
        dialog.findViewById(R.id.bt_rate).performClick();
        // Rate opens the app's own market page and dismisses the dialog, so the dialog has to be
        // opened again before testing close.
        assertEquals("market://details?id=com.calculator.cosine", opened());
        assertFalse(dialog.isShowing());
        dialog = openSupportDialog();
        dialog.findViewById(R.id.bt_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void marketLinkFallsBackToTheWebStore() {
        start();
        // With activity checks on, startActivity throws when nothing resolves the intent; only the
        // web URL gets a resolver below, so the market link fails and the app opens the web store
        // URL instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=com.calculator.sine";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        openSupportDialog().findViewById(R.id.trad1).performClick();
        assertEquals(web, opened());
    }

    @Test
    public void thirdConnectedStartPromptsForRatingOnce() {
        start();
        // Kept so the network can be restored after the offline start.
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        start();
        shadowOf(connectivity()).setActiveNetworkInfo(online);
        start();
        // Three starts with the second one offline leave the counter at 2, since only connected
        // starts are counted, and no prompt is shown yet.
        assertEquals(2, prefs().getInt("total_connect", 0));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // The fourth start, the third connected one, shows the rate prompt.
        start();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cosine calculator", text(prompt.findViewById(androidx.appcompat.R.id.alertTitle)));
        assertEquals(activity.getString(R.string.support_app2),
                text(prompt.findViewById(android.R.id.message)));
        assertEquals("Close", text(prompt.getButton(DialogInterface.BUTTON_NEGATIVE)));
        Button fiveStars = prompt.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Five stars", text(fiveStars));
        fiveStars.performClick();
        // The alert's button listener is delivered through a main-thread message, so the looper is
        // idled before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.calculator.cosine", opened());
        start();
        // After five stars the next start prompts no more, so the dialog count stays at one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void stringIdsAreTheIdsOfTheirStrings() throws Exception {
        start();
        for (Field field : StringIds.class.getFields())
            assertEquals(field.getName(), activity.getResources().getIdentifier(field.getName(), "string",
                    activity.getPackageName()), field.getInt(null));
        assertEquals("Search", activity.getString(StringIds.search_menu_title));
    }
}
