/*
 * Looks up the id of a resource in this app's own package by its type and name at run time.
 */
package com.yl.codelib.comm;

import android.content.Context;

public class App {

    /**
     * 按类型和名字取本包资源的 id, 没有时为 0
     */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
