/*
 * Handles each metadata request on the IntentService worker thread: opens the given path with one
 * retriever kept for the service's lifetime, reads the duration, grabs one frame, compresses it to
 * bytes and broadcasts a result intent. The shared retriever is released only in onDestroy.
 */
package com.lorsalor.metadata;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class MetaDataService extends IntentService implements IMetaDataConstants {
    private static final long DEFAULT_FRAME_MILLIS = 105000L;
    private final FFmpegMediaMetadataRetriever mFFmpegMediaMetadataRetriever;
    public MetaDataService() {
        super(MetaDataService.class.getSimpleName());
        mFFmpegMediaMetadataRetriever = new FFmpegMediaMetadataRetriever();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String path = intent.getStringExtra(EXTRA_PATH);
        if(BuildConfig.DEBUG){
            Log.d("NMIMetaData", path);
        }
        Intent outIntent = new Intent(ACTION_METADATA_RESULT);
        Bitmap bitmap = null;
        try{
            mFFmpegMediaMetadataRetriever.setDataSource(path);
            // A value of -1, whether absent or passed explicitly, selects the default frame time
            // below.
            long time = intent.getLongExtra(EXTRA_TIME_MICROS, -1);
            String durationString  = mFFmpegMediaMetadataRetriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);
            // Stays -1 when the duration is missing or unparseable, so the default branch computes
            // -1 / 2 = 0 and takes the frame at time zero.
            long duration = -1;
            try {
                duration = Long.parseLong(durationString);
                outIntent.putExtra(EXTRA_DURATION, duration);
            } catch (NumberFormatException e) {
            }
            int option;
            // Durations are in milliseconds here, for example 300000 gives 105000 ms, so
            // 105,000,000 µs, while 60000 gives 30000 ms, so 30,000,000 µs.
            if(time == -1) {
                if(duration > DEFAULT_FRAME_MILLIS){
                    option = FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC;
                    time = DEFAULT_FRAME_MILLIS;
                } else {
                    option = FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC;
                    time = duration / 2;
                }
                // milliseconds to microseconds
                time *= 1000;
            } else {
                // A caller's time is used as microseconds unchanged, with the closest-frame option
                // rather than closest sync frame.
                option = FFmpegMediaMetadataRetriever.OPTION_CLOSEST;
            }
            bitmap = mFFmpegMediaMetadataRetriever.getFrameAtTime(time, option);
        } catch(Exception e){
            // no frame; bitmap stays null
        }
        byte[] image;
        Bitmap.CompressFormat compress = Bitmap.CompressFormat.JPEG;
        // Any exception above leaves bitmap null, yet a result is still broadcast, possibly with a
        // duration.
        if(bitmap == null){
            image = null;
            if(BuildConfig.DEBUG){
                Log.d("NMIMetaData", "No Image");
            }
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The extra is an ordinal into CompressFormat.values().
            compress = Bitmap.CompressFormat.values()[intent.getIntExtra(EXTRA_COMPRESS_FORMAT, Bitmap.CompressFormat.JPEG.ordinal())];
            int quality = intent.getIntExtra(EXTRA_IMAGE_QUALITY,  (compress == Bitmap.CompressFormat.JPEG ? 80
                    : 50));
            bitmap.compress(compress, quality, baos);
            bitmap.recycle();
            image = baos.toByteArray();
        }
        outIntent.putExtra(EXTRA_IMAGE, image);
        // Echoes the request's UID extra so receivers can match results to requests.
        outIntent.putExtra(Intent.EXTRA_UID, intent.getStringExtra(Intent.EXTRA_UID));
        // Reports JPEG when no image was produced.
        outIntent.putExtra(EXTRA_COMPRESS_FORMAT, compress.ordinal());
        sendBroadcast(outIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFFmpegMediaMetadataRetriever.release();
    }
}
