/*
 * Checks two Glide transcoders. BitmapDrawableTranscoder wraps a bitmap resource in a lazy
 * drawable scaled by screen density. GifDrawableBytesTranscoder turns a decoded GifDrawable back
 * into its source bytes.
 */
package com.bumptech.glide.load.p.h;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.load.resource.gif.ByteBufferGifDecoder;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TranscodersTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void bitmapToLazyDrawable() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Density 160 on an xhdpi screen, 320, doubles the size: the 4 px bitmap reports an
        // intrinsic width of 8.
        bitmap.setDensity(160);
        Resource<BitmapDrawable> drawable =
                new BitmapDrawableTranscoder(RuntimeEnvironment.getApplication().getResources())
                        .transcode(BitmapResource.obtain(bitmap, new BitmapPoolAdapter()), new Options());
        assertTrue(drawable instanceof LazyBitmapDrawableResource);
        // The drawable wraps the same bitmap object, not a copy.
        assertSame(bitmap, drawable.get().getBitmap());
        assertEquals(8, drawable.get().getIntrinsicWidth());
        // The transcoder rejects null resources at construction with a NullPointerException.
        assertThrows(NullPointerException.class, () -> new BitmapDrawableTranscoder(null));
    }

    @Test
    public void gifToBytes() {
        // ISO-8859-1 maps each character to exactly one byte, so the escapes become raw byte
        // values.
        byte[] gif = "GIF89a\1\0\1\0\200\0\0\0\0\0\377\377\377,\0\0\0\0\1\0\1\0\0\2\2D\1\0;"
                .getBytes(StandardCharsets.ISO_8859_1);
        Resource<GifDrawable> drawable = new ByteBufferGifDecoder(RuntimeEnvironment.getApplication(),
                Collections.emptyList(), new BitmapPoolAdapter(), new LruArrayPool())
                .decode(ByteBuffer.wrap(gif), 1, 1, new Options());
        // The bytes come back unchanged from the decoded drawable.
        assertArrayEquals(gif, new GifDrawableBytesTranscoder().transcode(drawable, new Options()).get());
        // Clears the global Glide instance so later tests start without it.
        Glide.tearDown();
    }
}
