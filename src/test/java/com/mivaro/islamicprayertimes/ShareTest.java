package com.mivaro.islamicprayertimes;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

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
    public void shareButtonSendsTodaysTimesAsPngThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Screens.saveLocation(app, "Egypt", "Cairo", 30.0444, 31.2357, "2.0");
        MainActivity activity = Screens.launch();
        Screens.click(activity.findViewById(R.id.fab));

        File png = new File(activity.getCacheDir(), "images/image.png");
        BufferedImage image = ImageIO.read(png);
        assertTrue(image.getWidth() > 0 && image.getHeight() > 0);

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
