package com.solromex.bible.louis.segond1910;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public final void applyOptions(GlideBuilder builder) {
        // Decodes with full colour and alpha at 4 bytes per pixel instead of a smaller format.
        builder.decodeFormat = DecodeFormat.PREFER_ARGB_8888;
    }
}
