package com.zalriren.imgage2pdf;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide's annotation processor generates GlideApp from this module.
 */
@GlideModule
public final class SnapGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        // No library here declares a Glide module in its manifest.
        return false;
    }
}
