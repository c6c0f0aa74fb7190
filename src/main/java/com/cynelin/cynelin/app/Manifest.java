package com.cynelin.cynelin.app;

public final class Manifest
{
    /**
     * Holds permission names defined by this app, prefixed with its package.
     */
    public static final class permission
    {
        /**
         * Permission for cloud to device messaging.
         */
        public static final String C2D_MESSAGE = "com.cynelin.cynelin.app.permission.C2D_MESSAGE";
    }
}
