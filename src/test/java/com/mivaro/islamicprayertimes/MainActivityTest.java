/*
 * Drives the main screen through Robolectric as a user would, checking the drawer, the back stack
 * and the screen chosen while the app goes to the background. Two of the three tests save Cairo
 * with Screens.saveLocation before launching, so the app starts with an active location. The first
 * test saves none and checks the location search that then appears. Screens.launch, Screens.click
 * and Screens.settle run the main looper between steps, so background tasks post their results
 * before the asserts read the views.
 */
package com.mivaro.islamicprayertimes;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.islamicprayertimes.inc.AboutFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartShowsDrawerAndLocationSearchThatCannotBeClosed() {
        MainActivity activity = Screens.launch();

        ListView menu = activity.findViewById(R.id.nav_menu);
        assertEquals(6, menu.getAdapter().getCount());
        // The expected labels are looked up by resource name in drawer order, so each row is
        // compared with the string the current locale gives rather than with fixed text.
        String[] names = {"prayer_times", "one_month_prayer_times", "qibla_dir", "location", "settings", "about"};
        for (int i = 0; i < names.length; i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            int id = activity.getResources().getIdentifier(names[i], "string", activity.getPackageName());
            assertEquals(activity.getString(id), ((TextView) row.findViewById(R.id.textViewCategoryName)).getText().toString());
        }

        View search = Screens.dialog(activity, "locationdialogfragment");
        assertNotNull(search);
        // With no saved location the search dialog's close icon is hidden, so the user cannot
        // dismiss the dialog before choosing a place.
        assertEquals(View.INVISIBLE, search.findViewById(R.id.imageViewCloseFragmentDialogLocation).getVisibility());
        LocationFragment dialog = (LocationFragment) activity.getSupportFragmentManager().findFragmentByTag("locationdialogfragment");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void backWalksTheHistoryThenAsksBeforeClosing() {
        // A saved location keeps the search dialog from covering the screen, so the drawer rows
        // can be clicked.
        Screens.saveLocation(RuntimeEnvironment.getApplication(), "Egypt", "Cairo", 30.0444, 31.2357, "2.0");
        MainActivity activity = Screens.launch();
        ListView menu = activity.findViewById(R.id.nav_menu);
        // Opening rows 1 then 2 stacks the month table and the Qibla screen above the main screen,
        // which gives back two steps to walk.
        Screens.click(menu.getAdapter().getView(1, null, menu).findViewById(R.id.oneItemCategoryConteiner));
        Screens.click(menu.getAdapter().getView(2, null, menu).findViewById(R.id.oneItemCategoryConteiner));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof QiblaFragment);

        activity.onBackPressed();
        Screens.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ListPrayerFragment);
        activity.onBackPressed();
        Screens.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment);
        // Getting back to the main screen must not yet offer to close the app; the next back does.
        assertNull(Screens.dialog(activity, "closeDialogFragment"));

        activity.onBackPressed();
        Screens.settle();
        View close = Screens.dialog(activity, "closeDialogFragment");
        assertNotNull(close);
        assertFalse(activity.isFinishing());
        Screens.click(close.findViewById(R.id.buttonCloseYes));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScreenPickedAsTheAppGoesToTheBackgroundIsShownOnReturn() {
        Screens.saveLocation(RuntimeEnvironment.getApplication(), "Egypt", "Cairo", 30.0444, 31.2357, "2.0");
        // AsyncTasks now queue on this executor and run only when runAll is called, so the test
        // decides whether they finish before or after the activity stops.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        background.runAll();
        Screens.settle();
        // The switch to About is asked for while the activity is resumed, and the queued
        // background work then runs only after pause and stop.
        app.get().changeFragment("about");
        app.pause().stop();
        background.runAll();
        Screens.settle();
        app.restart().resume();
        Screens.settle();
        Fragment shown = app.get().getSupportFragmentManager().findFragmentById(R.id.container);
        // The message names the fragment actually found, which shows what replaced About if the
        // check fails.
        assertTrue(String.valueOf(shown), shown instanceof AboutFragment);
    }
}
