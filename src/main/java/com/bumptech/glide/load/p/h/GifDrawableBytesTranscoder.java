/*
 * Turns a GIF drawable resource into a byte-array resource by copying the drawable's backing
 * buffer into a byte array and wrapping it in a BytesResource; the options argument is not
 * consulted.
 */
package com.bumptech.glide.load.p.h;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import com.bumptech.glide.util.ByteBufferUtil;

public class GifDrawableBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {
    @Override
    public Resource<byte[]> transcode(Resource<GifDrawable> gifData, Options options) {
        return new BytesResource(ByteBufferUtil.toBytes(gifData.get().getBuffer()));
    }
}
