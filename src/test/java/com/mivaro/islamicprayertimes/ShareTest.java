/*
 * Drives the app through its first location search, then taps the share button and checks the
 * result. It expects a PNG under the activity's cache directory and a chooser that wraps an
 * ACTION_SEND intent. That intent must stream the file through a content URI with read permission
 * granted. The steps must run in this order, because sharing is tried only after the location
 * dialog has closed.
 */
package com.mivaro.islamicprayertimes;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void rightAfterTheFirstPlaceIsChosenTheShareButtonSendsTodaysTimesAsPng() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Screens.useServer();
        MainActivity activity = Screens.launch();
        View search = Screens.dialog(activity, "locationdialogfragment");
        ((TextView) search.findViewById(R.id.editTextMyAddressToSearch)).setText("cairo");
        Screens.click(search.findViewById(R.id.buttonSearchLocation));
        ListView list = search.findViewById(R.id.listViewResultAddress);
        // The adapter is set only once search results arrive, so the test polls for it instead of
        // reading it straight after the click.
        Screens.waitFor(() -> list.getAdapter() != null);
        // Builds the first result row through the adapter and clicks its clickable area, which
        // picks that place.
        Screens.click(list.getAdapter().getView(0, null, list).findViewById(R.id.rl_OneItemResult));
        // Waiting until the dialog is gone makes sure the choice has been handled before the share
        // button is pressed.
        Screens.waitFor(() -> Screens.dialog(activity, "locationdialogfragment") == null);
        Screens.click(activity.findViewById(R.id.fab));

        // The file lives under images/ on disk while the URI below uses shared_images/, so the
        // provider's path mapping ties the two together.
        File png = new File(activity.getCacheDir(), "images/image.png");
        // ImageIO.read returns null for a file it cannot decode, so the size check also fails on a
        // non-image.
        BufferedImage image = ImageIO.read(png);
        assertTrue(image.getWidth() > 0 && image.getHeight() > 0);

        // The share goes through a chooser, so the real send intent is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.mivaro.islamicprayertimes.fileprovider/shared_images/image.png", stream.toString());
        assertEquals("image/png", app.getContentResolver().getType(stream));
    }
}
