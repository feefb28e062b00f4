/*
 * Looks a resource id up again by entry name and type in the running package.
 */
package com.ralsatec.global.utils;

import android.content.Context;
import android.content.res.Resources;

public class ResUtils {

    /**
     * Maps a compile-time resource id to the id of the same entry name and type in the running
     * package; the given id is returned when no such entry is found.
     */
    public static int id(Context context, int resId) {
        if (context == null) {
            return resId;
        }
        try {
            Resources res = context.getResources();
            // A library id for layout "x" becomes the running package's id for layout "x". An id
            // unknown to these resources makes getResourceEntryName throw NotFoundException, which
            // is caught below.
            int id = res.getIdentifier(res.getResourceEntryName(resId), res.getResourceTypeName(resId),
                    context.getPackageName());
            return id != 0 ? id : resId;
        } catch (Resources.NotFoundException e) {
            return resId;
        }
    }
}
