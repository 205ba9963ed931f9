/*
 * Looks up a string-array resource by name at runtime, in the context's own package.
 */
package com.norvofen.union.extend.util;

import android.content.Context;

public class ResUtil {

    /**
     * 按名称读取 string-array 资源，没有时返回 null
     */
    public static String[] getStringArrayWithContext(String name, Context context) {
        int id = context.getResources().getIdentifier(name, "array", context.getPackageName());
        // getIdentifier returns 0 when no array of that name exists, so null is returned instead
        // of throwing.
        if (id == 0) {
            return null;
        }
        return context.getResources().getStringArray(id);
    }
}
