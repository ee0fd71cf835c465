/*
 * Immutable carriers for a Fragment class, that class together with a Bundle, and a title string.
 * Each stores its constructor values and exposes only getters.
 */
package com.melnodex.child.story.ui.args;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 *  Fragment参数封装
 */
public class FragmentArgs {
    public static class FragmentBundle {

        private Class<? extends Fragment> fragmentClass;
        /**
         * The Bundle is kept as the same object passed in, so later changes to it show through
         * getBundle.
         */
        private Bundle bundle;

        public Bundle getBundle() {
            return bundle;
        }

        public Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }

        public FragmentBundle(Class<? extends Fragment> fragmentClass, Bundle bundle) {
            this.fragmentClass = fragmentClass;
            this.bundle = bundle;
        }
    }

    public static class FragmentClassHolder {
        /**
         * Stores only the class, with no arguments attached.
         */
        private Class<? extends Fragment> fragmentClass;

        public FragmentClassHolder(Class<? extends Fragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        public Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }
    }

    public static class TitleHolder {
        private String title;

        public TitleHolder(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }


}
