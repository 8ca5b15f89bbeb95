/*
 * Holds the picker screen's colours and one drawable as immutable package-visible fields, created
 * only through the nested Builder. A caller chains Builder setters, each of which overwrites one
 * value and returns the same Builder. The caller then calls build(), which copies every current
 * Builder value into a new ThemeConfig, so later Builder changes do not reach objects already
 * built.
 */
package com.zalterix.sdk.photoviewer;

import android.graphics.Color;

/**
 * 选图界面的配色：标题栏背景、标题文字、标题栏按钮、确定按钮的文字和背景。
 */
public class ThemeConfig {

    final int titleBarBgColor;
    final int titleBarTextColor;
    final int titleBarIconColor;
    /** 裁剪为自动居中裁剪，没有裁剪控件，此颜色目前未用到 */
    final int cropControlColor;
    final int confirmTextColor;
    /** 确定按钮背景的 drawable 资源，0 为默认背景 */
    final int confirmBgRes;

    /**
     * Private, so Builder.build() is the only way to create an instance.
     */
    private ThemeConfig(Builder builder) {
        titleBarBgColor = builder.titleBarBgColor;
        titleBarTextColor = builder.titleBarTextColor;
        titleBarIconColor = builder.titleBarIconColor;
        cropControlColor = builder.cropControlColor;
        confirmTextColor = builder.confirmTextColor;
        confirmBgRes = builder.confirmBgRes;
    }

    public static class Builder {
        /**
         * Each default applies to any value whose setter is never called.
         */
        private int titleBarBgColor = Color.parseColor("#393A3F");
        private int titleBarTextColor = Color.WHITE;
        private int titleBarIconColor = Color.WHITE;
        private int cropControlColor = Color.WHITE;
        private int confirmTextColor = Color.WHITE;
        /**
         * Stays 0 unless a drawable is set, so build() keeps the default confirm background.
         */
        private int confirmBgRes;

        public Builder setTitleBarBgColor(int color) {
            titleBarBgColor = color;
            return this;
        }

        public Builder setTitleBarTextColor(int color) {
            titleBarTextColor = color;
            return this;
        }

        public Builder setTitleBarIconColor(int color) {
            titleBarIconColor = color;
            return this;
        }

        public Builder setCropControlColor(int color) {
            cropControlColor = color;
            return this;
        }

        /** 确定按钮的文字颜色 */
        public Builder setTitleBarTitleBarIconConfirmTextColor(int color) {
            confirmTextColor = color;
            return this;
        }

        /** 确定按钮的背景（drawable 资源） */
        public Builder setTitleBarIconConfirmBg(int drawableRes) {
            confirmBgRes = drawableRes;
            return this;
        }

        /**
         * May be called more than once; each call returns a separate snapshot of the current
         * values.
         */
        public ThemeConfig build() {
            return new ThemeConfig(this);
        }
    }
}
