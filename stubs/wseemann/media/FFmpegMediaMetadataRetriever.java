// Stand-in for the FFmpegMediaMetadataRetriever library, whose Android-only natives can't load
// on the JVM: the members that MetaDataService calls, handed on to FFmpeg through javacv.
package wseemann.media;

import android.graphics.Bitmap;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class FFmpegMediaMetadataRetriever {
    public static final String METADATA_KEY_DURATION = "duration";
    public static final int OPTION_CLOSEST_SYNC = 2;
    public static final int OPTION_CLOSEST = 3;
    private FFmpegFrameGrabber mGrabber;

    public void setDataSource(String path) {
        release();
        mGrabber = new FFmpegFrameGrabber(path);
        // BGRA bytes read as little-endian ints are ARGB colours
        mGrabber.setPixelFormat(avutil.AV_PIX_FMT_BGRA);
        try {
            mGrabber.start();
        } catch (Exception e) {
            release();
            throw new IllegalArgumentException(e);
        }
    }

    public String extractMetadata(String key) {
        // Any key other than duration gives null here, while the library also reports other tags,
        // such as the title; the duration is given in milliseconds, as the library gives it.
        return METADATA_KEY_DURATION.equals(key) && mGrabber.getFormatContext().duration() != avutil.AV_NOPTS_VALUE
                ? String.valueOf(mGrabber.getLengthInTime() / 1000) : null;
    }

    // the nearest frame to timeUs serves both options
    public Bitmap getFrameAtTime(long timeUs, int option) {
        try {
            mGrabber.setVideoTimestamp(timeUs);
            Frame frame = mGrabber.grabImage();
            if (frame == null) {
                return null;
            }
            int width = frame.imageWidth;
            IntBuffer pixels = ((ByteBuffer) frame.image[0]).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
            int[] colors = new int[width * frame.imageHeight];
            for (int y = 0; y < frame.imageHeight; y++) {
                pixels.position(y * frame.imageStride / 4);
                pixels.get(colors, y * width, width);
            }
            return Bitmap.createBitmap(colors, width, frame.imageHeight, Bitmap.Config.ARGB_8888);
        } catch (FFmpegFrameGrabber.Exception e) {
            return null;
        }
    }

    public void release() {
        try {
            if (mGrabber != null) {
                mGrabber.release();
            }
        } catch (FFmpegFrameGrabber.Exception e) {
            // nothing left to free
        }
        mGrabber = null;
    }
}
