/*
 * Starts the metadata service under Robolectric with a request intent, waits for its result
 * broadcast, and checks the reported duration and the returned frame's format and centre colour.
 * The files checked are a short clip, a long clip, a clip with no duration and a file that is not
 * media. handle finds the service class by resolving the request through the package manager, so
 * the action and package set in request must match a declared service. It clears earlier
 * broadcasts first, so each call reads only its own result.
 */
package com.lorsalor.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MetaDataServiceTest implements IMetaDataConstants {
    private static final String SHORT = "src/test/resources/short.mp4"; // 1 s each of red, green, blue

    private static Intent request(String path) {
        return new Intent(ACTION_METADATA_REQUEST).setPackage(METADATA_PACKAGE).putExtra(EXTRA_PATH, path)
                .putExtra(Intent.EXTRA_UID, "caller");
    }

    private static Intent handle(Intent request) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = app.getPackageManager().resolveService(request, 0).serviceInfo.name;
        shadowOf(app).clearBroadcastIntents();
        // Flags 0 and start id 1 deliver the request once, as a started service would receive it.
        Robolectric.buildService(Class.forName(name).asSubclass(Service.class), request).create().startCommand(0, 1);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Waits up to 300 × 100 ms, about 30 s, because the result may be broadcast from another
        // thread; if nothing arrives, get(0) throws.
        for (int i = 0; i < 300 && sent.isEmpty(); i++) {
            Thread.sleep(100);
        }
        Intent result = sent.get(0);
        assertEquals(ACTION_METADATA_RESULT, result.getAction());
        assertEquals("caller", result.getStringExtra(Intent.EXTRA_UID));
        return result;
    }

    private static void assertImage(CompressFormat format, int colour, Intent result) {
        assertEquals(format.ordinal(), result.getIntExtra(EXTRA_COMPRESS_FORMAT, -1));
        byte[] image = result.getByteArrayExtra(EXTRA_IMAGE);
        // The first byte tells the formats apart: JPEG data starts with 0xFF and PNG data with
        // 0x89.
        assertEquals(format == CompressFormat.JPEG ? (byte) 0xFF : (byte) 0x89, image[0]);
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Checks blue, green and red (shifts 0, 8 and 16), each within 40 of the expected value,
        // and ignores alpha; for example, Color.GREEN expects 0, 255 and 0.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(colour >> shift & 255, pixel >> shift & 255, 40);
        }
    }

    @Test
    public void requestBroadcastsDurationAndFrameAtHalf() throws Exception {
        Intent result = handle(request(SHORT));
        // 3000 ms covers the three 1 s segments; with no time extra, the frame is taken at half
        // the duration, 1.5 s, which falls in green.
        assertEquals(3000L, result.getLongExtra(EXTRA_DURATION, -1));
        assertImage(CompressFormat.JPEG, Color.GREEN, result);
        result = handle(request("src/test/resources/red.mjpeg")); // no duration
        assertFalse(result.hasExtra(EXTRA_DURATION));
        assertImage(CompressFormat.JPEG, Color.RED, result);
    }

    @Test
    public void optionalExtrasAndLongVideos() throws Exception {
        // 2500000 µs is 2.5 s, inside the blue segment, and the PNG ordinal asks for PNG output
        // instead of the JPEG default.
        assertImage(CompressFormat.PNG, Color.BLUE, handle(request(SHORT).putExtra(EXTRA_TIME_MICROS, 2500000L)
                .putExtra(EXTRA_COMPRESS_FORMAT, CompressFormat.PNG.ordinal())));
        // red until 100 s, then blue
        assertImage(CompressFormat.JPEG, Color.BLUE, handle(request("src/test/resources/long.mp4")));
    }

    @Test
    public void noMediaGivesNeitherDurationNorImage() throws Exception {
        Intent result = handle(request("pom.xml"));
        assertFalse(result.hasExtra(EXTRA_DURATION));
        assertNull(result.getByteArrayExtra(EXTRA_IMAGE));
    }
}
