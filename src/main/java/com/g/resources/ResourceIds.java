/*
 * Constant resource id for an icon, exposed as a nested class field.
 */
package com.g.resources;

@SuppressWarnings("all")
public final class ResourceIds {
    public static final class IconIds {
        public static final int icon = 0x7f08017c;
    }
}
