package com.calculator.cosine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calculator.cosine.utils.App;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import links.LinksServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric: the manifest's App, then IndexActivity, with the links server
 * stand-in listening where the JVM's HTTP proxy setting points. Then it does the actions of the
 * system property "actions" (space-separated) as a user would, printing what the screen shows
 * after each:
 *   0 .. 9, erase, clear, degrees, radians   keypad and unit buttons
 *   menu                                     the toolbar's drawer button
 *   nav_rate, nav_policy, nav_others, nav_quit   drawer menu items
 *   back                                     the back key
 *   trad1, trad2, trad3, bt_rate, bt_close   support dialog buttons
 *   five_stars, close                        rate prompt buttons
 *   wait                                     3 seconds pass
 *   offline                                  the connection drops
 *   restart                                  the app is started again (its settings kept)
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    private IndexActivity activity;
    private Dialog dialog;
    private int toasts;

    @Test
    public void start() throws Exception {
        HttpServer server = LinksServer.start(Integer.getInteger("http.proxyPort"));
        // Background work runs at once, so the links are stored before the first action.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        act("start");
        for (String action : System.getProperty("actions", "").trim().split("\\s+"))
            if (!action.isEmpty())
                act(action);
        server.stop(0);
    }

    private void act(String action) throws InterruptedException {
        String id = action.matches("\\d|erase|clear") ? "button" + action : action;
        int viewId = activity == null ? 0 : activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        boolean dialogShown = dialog != null && dialog.isShowing();
        if (action.equals("start") || action.equals("restart"))
            activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        else if (action.equals("back"))
            activity.onBackPressed();
        else if (action.equals("menu")) {
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            for (int i = 0; i < toolbar.getChildCount(); i++)
                if (toolbar.getChildAt(i) instanceof ImageButton)
                    toolbar.getChildAt(i).performClick();
        } else if (action.equals("wait"))
            Thread.sleep(3000);
        else if (action.equals("offline"))
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        else if (action.startsWith("nav_"))
            ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(viewId, 0);
        else if (dialogShown && dialog instanceof AlertDialog && (action.equals("five_stars") || action.equals("close")))
            ((AlertDialog) dialog).getButton(action.equals("close") ? DialogInterface.BUTTON_NEGATIVE
                    : DialogInterface.BUTTON_POSITIVE).performClick();
        else if (dialogShown && dialog.findViewById(viewId) != null)
            dialog.findViewById(viewId).performClick();
        else if (viewId != 0 && activity.findViewById(viewId) != null)
            activity.findViewById(viewId).performClick();
        else
            System.out.println("unknown action: " + action);
        idle(Duration.ofSeconds(1));
        show(action);
    }

    /** Robolectric draws no frames by itself: the drawer slides one drawn frame at a time. */
    private void idle(Duration duration) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 10; frame++) {
            activity.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(duration.dividedBy(10));
        }
    }

    private void show(String action) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        RadioGroup type = activity.findViewById(R.id.type);
        StringBuilder screen = new StringBuilder("> " + action + "\n  [" + toolbar.getTitle() + "] value: "
                + text(activity.findViewById(R.id.valTxt)) + "  cos: " + text(activity.findViewById(R.id.val3Txt))
                + "  (" + text(type.findViewById(type.getCheckedRadioButtonId())) + ")");
        if (action.endsWith("start"))
            screen.append("\n  main layout shown: " + (activity.findViewById(R.id.activity_main).getAlpha() == 1f)
                    + ", progress gone: " + (activity.findViewById(R.id.lyt_progress).getVisibility() == View.GONE)
                    + ", analytics screen: " + App.tracker.get("&cd"));
        if (((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START))
            screen.append("\n  drawer:" + texts(activity.findViewById(R.id.nav_view)));
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            screen.append("\n  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent opened = shadowOf(activity).getNextStartedActivity();
        if (opened != null)
            screen.append("\n  opens: " + opened.getDataString());
        dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            screen.append("\n  dialog:" + texts(dialog.getWindow().getDecorView()));
        if (activity.isFinishing())
            screen.append("\n  the activity finishes");
        System.out.println(screen);
    }

    private static String text(View view) {
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /** The texts of the visible views, each in brackets. */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView)
            return " [" + text(view) + "]";
        String texts = "";
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts += texts(((ViewGroup) view).getChildAt(i));
        return texts;
    }
}
