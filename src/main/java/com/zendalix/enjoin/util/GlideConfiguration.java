/*
 * Extends AppGlideModule without overriding anything, leaving Glide's default options unchanged.
 */
package com.zendalix.enjoin.util;

import com.bumptech.glide.module.AppGlideModule;

public class GlideConfiguration extends AppGlideModule {
}
