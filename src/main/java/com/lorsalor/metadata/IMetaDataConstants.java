package com.lorsalor.metadata;

/**
 * Contract between MetaDataService and its callers. Besides the listed outputs, the result
 * broadcast carries the request's Intent.EXTRA_UID and, under EXTRA_COMPRESS_FORMAT, the ordinal
 * of the format actually used. EXTRA_DURATION is in milliseconds and is absent when unreadable;
 * EXTRA_IMAGE is null when no frame was extracted.
 */
public interface IMetaDataConstants {
    // Actions
    /**
     * Requested Extractions:<br>
     * {@link #EXTRA_PATH}<br>
     * optional extras{@link #EXTRA_TIME_MICROS}<br>
     * Calculated:
     * {@link #EXTRA_IMAGE}<br>
     * {@link #EXTRA_DURATION}<br>
     */
    String ACTION_METADATA_REQUEST = "com.lorsalor.metadata.REQUEST";
    /**
     * Extracted Info, with optionals omitted if none:<br>
     * {@link #EXTRA_IMAGE}<br>
     * {@link #EXTRA_DURATION}<br>
     */
    String ACTION_METADATA_RESULT = "com.lorsalor.metadata.RESULT";
    // Inputs
    /**
     * Input<br>
     * <b>Type:</b> String<br>
     * <b>Description:</b><br>
     * The path of the the file to extract metadata from.
     */
    String EXTRA_PATH = "extraPath";
    // Optional Inputs:
    /**
     * Optional Input<br>
     * <b>Type:</b> long<br>
     * <b>Description:</b><br>
     * The time offset to extract the frame. If not specified, the frame will be
     * extracted at 105 seconds, if the duration is less than that, 1/2 the duration
     */
    String EXTRA_TIME_MICROS = "extraTimeMicros";
    /**
     * Optional Input<br>
     * <b>Type:</b> int<br>
     * <b>Default:</b> {@link android.graphics.Bitmap.CompressFormat#JPEG} ordinal<br>
     * <b>Description:</b><br>
     * The format for the {@link #EXTRA_IMAGE}.
     */
    String EXTRA_COMPRESS_FORMAT = "extraCompressFormat";
    /**
     * Optional Input<br>
     * <b>Type:</b> int<br>
     * <b>Default:</b> 80 for {@link android.graphics.Bitmap.CompressFormat#JPEG}, 50 otherwise<br>
     * <b>Description:</b><br>
     * The image quality for the {@link #EXTRA_IMAGE}.
     */
    String EXTRA_IMAGE_QUALITY = "extraImageQuality";
    // Outputs
    /**
     * Output<br>
     * <b>Type:</b> long<br>
     * <b>Description:</b><br>
     * The duration of the file if FFmpegMediaMetadataRetriever is able to extract the duration metadata.
     */
    String EXTRA_DURATION = "extraDuration";
    /**
     * Output<br>
     * <b>Type:</b> byte[]<br>
     * <b>Description:</b><br>
     * The image at {@link #EXTRA_TIME_MICROS} of the file if FFmpegMediaMetadataRetriever was
     * able to extract the image.
     */
    String EXTRA_IMAGE = "extraImage";
    /**
     * Same string as the package of these classes and the prefix of both actions.
     */
    String METADATA_PACKAGE = "com.lorsalor.metadata";
}
