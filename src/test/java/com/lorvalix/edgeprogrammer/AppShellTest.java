/*
 * Robolectric tests of the app shell: the launcher screen HSApplication with its three-row
 * function list and options menu, the About screen and its link to Legal, and the tutorial pager.
 * Each check that a screen opens reads the intent the activity started, without running the target
 * screen.
 */
package com.lorvalix.edgeprogrammer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shell: the home list from the manifest's launcher, its menu, About, Legal and Tutorial. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    /**
     * getNextStartedActivity takes the intent off the queue, so each call sees the one started
     * since the previous call.
     */
    private static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherListsTheFunctionsAndOpensEach() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Checks that the manifest's launcher entry points at HSApplication before building it
        // with that intent.
        assertEquals(HSApplication.class.getName(), launch.getComponent().getClassName());
        HSApplication home = Robolectric.buildActivity(HSApplication.class, launch).setup().get();

        ListView list = home.findViewById(R.id.function_list);
        // Lays out the rows so getChildAt returns views to inspect.
        shadowOf(list).populateItems();
        int[] icons = {R.drawable.ic_build, R.drawable.ic_qrcode, R.drawable.ic_card};
        int[] titles = {R.string.hsbuild_title, R.string.hs2fa_title, R.string.hscard_title};
        int[] descriptions = {R.string.hsbuild_description, R.string.hs2fa_description, R.string.hscard_description};
        // Index i of each array describes row i: Build, then 2FA, then Card.
        Class<?>[] screens = {HSBuildActivity.class, HS2FAActivity.class, HSCardActivity.class};
        assertEquals(3, list.getCount());
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            // Compares the resource the icon drawable was made from, since drawables themselves
            // can't be compared.
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.function_icon))
                    .getDrawable()).getCreatedFromResId());
            assertEquals(home.getString(titles[i]), ((TextView) row.findViewById(R.id.function_title)).getText().toString());
            assertEquals(home.getString(descriptions[i]), ((TextView) row.findViewById(R.id.function_description)).getText().toString());
            shadowOf(list).performItemClick(i);
            assertEquals(screens[i].getName(), startedClass(home));
        }
    }

    @Test
    public void menuOpensAboutHelpAndTutorial() {
        HSApplication home = Robolectric.buildActivity(HSApplication.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_about);
        assertEquals(HSAboutActivity.class.getName(), startedClass(home));

        shadowOf(home).clickMenuItem(R.id.action_help);
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // Help leaves the app through an ACTION_VIEW intent whose data is the help_url string.
        assertEquals(home.getString(R.string.help_url), help.getDataString());

        shadowOf(home).clickMenuItem(R.id.action_tutorial);
        assertEquals(HSTutorialActivity.class.getName(), startedClass(home));
    }

    @Test
    public void aboutShowsTheVersionsAndOpensLegal() {
        HSAboutActivity about = Robolectric.buildActivity(HSAboutActivity.class).setup().get();
        String version = ((TextView) about.findViewById(R.id.about_version)).getText().toString();
        // The text must start with "version 1.0.0 sdk " followed by a non-space character; the
        // actual text is the failure message.
        assertTrue(version, version.matches("version 1\\.0\\.0 sdk \\S.*"));

        about.findViewById(R.id.about_legal_info).performClick();
        assertEquals(HSLegalActivity.class.getName(), startedClass(about));
        // Only checks that the Legal screen starts without throwing.
        Robolectric.buildActivity(HSLegalActivity.class).setup();
    }

    @Test
    public void tutorialShowsItsPagesInOrder() {
        HSTutorialActivity tutorial = Robolectric.buildActivity(HSTutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
        int[] steps = {R.string.tutorial_step_1, R.string.tutorial_step_2, R.string.tutorial_step_3, R.string.tutorial_step_4};
        for (int i = 0; i < steps.length; i++) {
            // false skips the scroll animation; idling the main looper then lets the pager attach
            // the page fragment.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            // Each page's root view is a TextView, found under the tag of position i.
            TextView page = (TextView) tutorial.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.tutorial_pager + ":" + i).getView();
            assertEquals(tutorial.getString(steps[i]), page.getText().toString());
        }
        assertEquals(4, pager.getAdapter().getCount());
    }
}
