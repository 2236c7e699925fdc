/*
 * Runs itself through JUnitCore, so the Robolectric runner sets up an Android environment. It then
 * builds MainActivity and prints its title and view tree. The exit code is 0 when the single test
 * passed and 1 otherwise.
 */
package com.galrotec.ware.escanner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts MainActivity under Robolectric, the Android host here, and prints what its screen shows.
 * Not a test: its name keeps Surefire from running it. See the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println(activity.getTitle());
        print(activity.findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        // Only TextViews and their subclasses get their text printed, in quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each nesting level adds two spaces of indent, so a child of the content view
                // prints two spaces deeper than the content view.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
