/*
 * Finds the orientation (a, b) or image type (c, d) of an image by asking each ImageHeaderParser
 * in list order and returning the first answer that is not -1 or UNKNOWN. The descriptor variants
 * open a new buffered stream over the rewound file for each parser and rewind again after it, even
 * when the parser throws. The stream variants mark the stream once and reset it after every
 * parser, so each parser reads from the same start point. Any exception from a parser stops the
 * search and is rethrown.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public final class a_2 {
    // Asks each parser in turn, rewinding the descriptor after every attempt; -1 if none knows.
    public static int a(List<ImageHeaderParser> list, ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, ArrayPool arrayPool) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            RecyclableBufferedInputStream recyclableBufferedInputStream = null;
            int orientation;
            try {
                // Rewinding before opening means each parser reads from the start of the file, no
                // matter how far the previous one read.
                recyclableBufferedInputStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                orientation = imageHeaderParser.getOrientation(recyclableBufferedInputStream, arrayPool);
            } catch (Throwable th) {
                // Close errors are swallowed so the parser's own throwable is the one rethrown.
                if (recyclableBufferedInputStream != null) {
                    try {
                        recyclableBufferedInputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                parcelFileDescriptorRewinder.rewindAndGet();
                throw th;
            }
            try {
                recyclableBufferedInputStream.close();
            } catch (IOException ignored) {
            }
            parcelFileDescriptorRewinder.rewindAndGet();
            // For parsers answering -1 and then 6, the loop skips the first and returns 6; an
            // empty list returns -1.
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    public static int b(ArrayPool arrayPool, InputStream inputStream, List list) throws IOException {
        int result = -1;
        // A null stream yields -1 without consulting any parser.
        if (inputStream == null) {
            return -1;
        }
        // reset() needs mark support, so a stream without it is wrapped in a buffered stream
        // drawing on arrayPool first.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        // Each parser may read up to 5242880 bytes (5 MiB) past the mark for reset to return to
        // it.
        inputStream.mark(5242880);
        int size = list.size();
        for (int index = 0; index < size; index++) {
            ImageHeaderParser imageHeaderParser = (ImageHeaderParser) list.get(index);
            int orientation;
            try {
                orientation = imageHeaderParser.getOrientation(inputStream, arrayPool);
            } finally {
                // Resetting in finally returns the stream to the mark even when a parser throws,
                // before the exception propagates.
                inputStream.reset();
            }
            if (orientation != -1) {
                result = orientation;
                break;
            }
        }
        return result;
    }

    /**
     * Same descriptor walk as a, but for the image type, with UNKNOWN as the answer that means
     * keep looking.
     */
    public static ImageHeaderParser.ImageType c(List<ImageHeaderParser> list, ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, ArrayPool arrayPool) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            RecyclableBufferedInputStream recyclableBufferedInputStream = null;
            ImageHeaderParser.ImageType type;
            try {
                recyclableBufferedInputStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                type = imageHeaderParser.getType(recyclableBufferedInputStream);
            } catch (Throwable th) {
                if (recyclableBufferedInputStream != null) {
                    try {
                        recyclableBufferedInputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                parcelFileDescriptorRewinder.rewindAndGet();
                throw th;
            }
            try {
                recyclableBufferedInputStream.close();
            } catch (IOException ignored) {
            }
            parcelFileDescriptorRewinder.rewindAndGet();
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Same mark-and-reset walk as b for the image type; by the time of the return inside the loop,
     * reset has already run in finally.
     */
    public static ImageHeaderParser.ImageType d(ArrayPool arrayPool, InputStream inputStream, List list) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        inputStream.mark(5242880);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = (ImageHeaderParser) list.get(i);
            ImageHeaderParser.ImageType type;
            try {
                type = imageHeaderParser.getType(inputStream);
            } finally {
                inputStream.reset();
            }
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
