/*
 * Starts the app the way its launcher would and prints the screen the user ends up on. It resolves
 * the launcher activity from the package's manifest and sets it up. It then waits for the first
 * activity that screen starts and sets that one up too. Every storage permission that screen asks
 * for is granted, and the visible views of the result are printed as a flat list. The Picasso
 * provider has to be in place before any activity runs.
 */
package com.beldarex.video.peimage;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, as its host does it: the launcher activity from the manifest, Picasso's
 * provider installed, the storage permission answered as a user would, then the screens it opens
 * until MainActivity shows. Not part of the test suite; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        // Robolectric does not start content providers by itself, so Picasso's provider is
        // installed by hand.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Restricting the MAIN/LAUNCHER query to this app's package keeps the first match its own
        // launcher entry.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        // The activity class is loaded by the name from the manifest, so a renamed launcher still
        // works here.
        Class<? extends Activity> start = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        System.out.println("Launcher activity: " + start.getName());
        Activity activity = Robolectric.buildActivity(start, main).setup().get();

        Intent next = null;
        // Polls for up to 10 s, idling the main looper every 50 ms, because the launcher opens the
        // next screen only after posted or delayed work has run.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(50);
        }
        System.out.println(start.getSimpleName() + " opened " + next.getComponent().getClassName());

        Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // The permissions come from the last request the shown screen made during setup.
        String[] asked = shadowOf(shown).getLastRequestedPermission().requestedPermissions;
        System.out.println("Asked for: " + String.join(", ", asked));
        // Grants them in the shadow application first, so later permission checks pass too.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED, so each
        // permission reads as granted.
        int[] granted = new int[asked.length];
        // The result is delivered with the screen's own request code, as the system would.
        shown.onRequestPermissionsResult(shadowOf(shown).getLastRequestedPermission().requestCode,
                asked, granted);
        System.out.println(shown.getClass().getSimpleName() + " shows:");
        print(shown.getWindow().getDecorView(), "  ");
    }

    /**
     * Views that are GONE or INVISIBLE are skipped together with all their children. A TextView,
     * and so also a Button, prints its text, and any other leaf prints its class name. A ViewGroup
     * prints nothing itself and recurses with the same indent, so the output is a flat list in
     * layout order.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        } else if (!(view instanceof ViewGroup)) {
            System.out.println(indent + view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
