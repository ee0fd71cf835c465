/*
 * Immutable description of how one image should be shown, created only through ImageOptionsBuilder
 * because the constructor is private. The builder's defaults decide every field: the constructor
 * first assigns its own defaults but then copies all builder values over them. GlideImageLoader
 * reads placeholderRes, errorRes, centerCrop and corner, and the remaining settings are carried
 * along for an engine to read.
 */
package com.melnodex.child.story.util.image;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;

public class ImageOptions {
    /**
     * -1 when not set on the builder; GlideImageLoader treats values of 0 or below as no
     * placeholder.
     */
    private int placeholderRes;
    private int errorRes;
    /**
     * Holds whatever setMaxSize stored, 15 when it was never called.
     */
    private int maxSize;
    /**
     * Null unless setSize was called on the builder.
     */
    private Size size;
    private boolean skipMemoryCache;
    private boolean animate;
    private boolean centerCrop;
    /**
     * Uses the enum declared in this class, not Glide's DiskCacheStrategy.
     */
    private DiskCacheStrategy diskCacheStrategy;
    private boolean onlyRetrieveFromCache;
    private boolean noTransform;
    /**
     * Radius before density scaling, since RoundedCorners multiplies it by screen density; 0 means
     * no rounding.
     */
    private int corner;

    public int getMaxSize() {
        return maxSize;
    }

    public DiskCacheStrategy getDiskCacheStrategy() {
        return diskCacheStrategy;
    }

    public int getErrorRes() {
        return errorRes;
    }

    public int getCorner() {
        return corner;
    }

    public Size getSize() {
        return size;
    }

    public int getPlaceholderRes() {
        return placeholderRes;
    }

    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    public boolean isOnlyRetrieveFromCache() {
        return onlyRetrieveFromCache;
    }

    public boolean isNoTransform() {
        return noTransform;
    }

    public boolean isAnimate() {
        return animate;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }

    /**
     * These first assignments are all overwritten below. For example, animate ends up false, the
     * builder default, unless setAnimate(true) was called.
     */
    private ImageOptions(ImageOptionsBuilder builder) {
        skipMemoryCache = false;
        this.animate = true;
        this.centerCrop = false;
        this.diskCacheStrategy = DiskCacheStrategy.DEFAULT;
        this.onlyRetrieveFromCache = false;
        this.noTransform = false;

        this.skipMemoryCache = builder.skipMemoryCache;
        this.errorRes = builder.errorRes;
        this.placeholderRes = builder.placeholderRes;
        this.size = builder.size;
        this.animate = builder.animate;
        this.centerCrop = builder.centerCrop;
        this.diskCacheStrategy = builder.diskCacheStrategy;
        this.onlyRetrieveFromCache = builder.onlyRetrieveFromCache;
        this.noTransform = builder.noTransform;
        this.maxSize = builder.maxSize;
        this.corner = builder.corner;
    }


    /**
     * Setters return the builder for chaining. Each build() call yields a new ImageOptions holding
     * the builder's current values.
     */
    public static final class ImageOptionsBuilder {
        private int placeholderRes = -1;
        private int errorRes = -1;
        private boolean skipMemoryCache = false;
        private boolean animate = false;
        private boolean centerCrop = false;
        private boolean onlyRetrieveFromCache = false;
        private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.DEFAULT;
        private int maxSize = 15;
        private int corner = 0;
        private boolean noTransform = false;
        private Size size;


        public ImageOptionsBuilder setSkipMemoryCache(boolean skipMemory) {
            this.skipMemoryCache = skipMemory;
            return this;
        }

        public ImageOptionsBuilder setOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
            this.onlyRetrieveFromCache = onlyRetrieveFromCache;
            return this;
        }

        public ImageOptionsBuilder setMaxSize(@IntRange(from = 0L) int maxByteSize) {
            this.maxSize = maxByteSize;
            return this;
        }

        public ImageOptions build() {
            return new ImageOptions(this);
        }


        public ImageOptionsBuilder setDiskCacheStrategy(DiskCacheStrategy strategy) {
            this.diskCacheStrategy = strategy;
            return this;
        }

        public ImageOptionsBuilder setErrorRes(@DrawableRes int errorRes) {
            this.errorRes = errorRes;
            return this;
        }

        public ImageOptionsBuilder setCorner(int corner) {
            this.corner = corner;
            return this;
        }

        /**
         * One-way flag: no setter clears it once it is set.
         */
        public ImageOptionsBuilder setNoTransform() {
            this.noTransform = true;
            return this;
        }

        public ImageOptionsBuilder setAnimate(boolean animate) {
            this.animate = animate;
            return this;
        }

        public ImageOptionsBuilder setCenterCrop(boolean centerCrop) {
            this.centerCrop = centerCrop;
            return this;
        }

        /**
         * Stores the values unchecked, so zero or negative sizes are accepted.
         */
        public ImageOptionsBuilder setSize(int width, int height) {
            this.size = new Size(width, height);
            return this;
        }

        public ImageOptionsBuilder setPlaceholderRes(@DrawableRes int placeholderRes) {
            this.placeholderRes = placeholderRes;
            return this;
        }
    }


    public static final class Size {
        private int width = 0;
        private int height = 0;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }


    /**
     * App-level cache modes, independent of Glide's own enum of the same name.
     */
    public enum DiskCacheStrategy {
        All,
        NONE,
        SOURCE,
        RESULT,
        DEFAULT
    }


}
