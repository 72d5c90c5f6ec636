/*
 * Tests the welcome screen: its title, editor button and two-column grid of four features, and the
 * static ModeFlags each choice sets before opening BrowseGifActivity. It also covers the
 * storage-permission path. start() grants both storage permissions or none before building the
 * activity. Without them, a choice raises the system prompt with request code 112, a grant result
 * carries the choice through, and a refusal or a due rationale shows the app's dialog that offers
 * the settings page.
 */
package com.melneria.photogifmaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Order matters: the request's array is compared element by element with this one.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private WelcomeActivity start(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(STORAGE);
        }
        // setup() runs create, start and resume, so the grid is built before a test touches it.
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    private static String startedClass(WelcomeActivity welcome) {
        // Consumes one started intent per call, and throws if none was started.
        return shadowOf(welcome).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTitleEditorButtonAndFeatureGrid() {
        WelcomeActivity welcome = start(true);
        assertNotNull(welcome.findViewById(R.id.title).getBackground());
        assertNotNull(welcome.findViewById(R.id.gificon).getBackground());
        assertEquals("GIF Editor", ((TextView) welcome.findViewById(R.id.giftext)).getText().toString());
        RecyclerView grid = (RecyclerView) welcome.findViewById(R.id.rv1);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        String[] titles = {"GIF to Image", "Image to GIF", "Compress GIF", "View GIF"};
        // Measure specs of 0 are UNSPECIFIED; the fixed 1080 x 1920 layout then makes the layout
        // manager bind views for the positions that fit.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        for (int i = 0; i < titles.length; i++) {
            // findViewByPosition gives null for an item that was not laid out, so all four must
            // fit in the layout above.
            android.view.View cell = grid.getLayoutManager().findViewByPosition(i);
            assertEquals(titles[i], ((TextView) cell.findViewById(R.id.textView)).getText().toString());
            assertNotNull(cell.findViewById(R.id.iconView).getBackground());
        }
    }

    @Test
    public void choicesSetOneModeAndOpenTheBrowser() {
        WelcomeActivity welcome = start(true);
        welcome.findViewById(R.id.btn_gif_editor).performClick();
        // The editor button sets its own flag and opens the browser without going through the
        // grid.
        assertTrue(ModeFlags.gifEditor);
        assertEquals(BrowseGifActivity.class.getName(), startedClass(welcome));

        TestViews.tapItem((RecyclerView) welcome.findViewById(R.id.rv1), 2);
        assertTrue(ModeFlags.compressGif);
        // gifEditor was true a moment ago, so a new choice clears the other flags rather than
        // adding to them.
        assertFalse(ModeFlags.gifEditor || ModeFlags.gifToImage || ModeFlags.imageToGif || ModeFlags.viewGif);
        assertEquals(BrowseGifActivity.class.getName(), startedClass(welcome));
    }

    @Test
    public void withoutPermissionAChoiceAsksAndGoesOnOnceGranted() {
        WelcomeActivity welcome = start(false);
        // Position 3 is View GIF, the last title in the grid.
        TestViews.tapItem((RecyclerView) welcome.findViewById(R.id.rv1), 3);
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        assertEquals(112, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // The system prompt opens, not a screen of the app.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(welcome).getNextStartedActivity().getAction());

        // Handing in a grant for the same code carries the pending choice on without a second tap.
        welcome.onRequestPermissionsResult(112, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ModeFlags.viewGif);
        assertEquals(BrowseGifActivity.class.getName(), startedClass(welcome));
    }

    @Test
    public void refusedPermissionOffersTheSettingsPage() {
        WelcomeActivity welcome = start(false);
        // With a rationale due, a click shows the app's dialog instead of the system prompt.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        welcome.findViewById(R.id.btn_gif_editor).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_permission_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel only dismisses: no prompt intent and no screen are started.
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // A refusal in the system prompt shows the same dialog; Settings opens the app's page.
        welcome.onRequestPermissionsResult(112, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // One denied entry out of the two is enough to bring the dialog back.
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_permission_dialog_setting).performClick();
        Intent settings = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The app-details page is addressed by a package: URI built from this app's package name.
        assertEquals("package:" + welcome.getPackageName(), settings.getData().toString());
        assertFalse(dialog.isShowing());
    }
}
