package com.bumptech.glide.load.p.h;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.n.Resource;
import com.bumptech.glide.load.p.d.BytesResource;
import com.bumptech.glide.load.p.g.GifDrawable;

import e.b.a.s.ByteBufferUtil;

public class d_2 implements ResourceTranscoder<GifDrawable, byte[]> {
    @Override
    public Resource<byte[]> transcode(Resource<GifDrawable> gifData, Options options) {
        // Copies the GIF's underlying buffer into a new byte array. The drawable itself is not
        // re-encoded.
        return new BytesResource(ByteBufferUtil.toBytes(gifData.get().getBuffer()));
    }
}
