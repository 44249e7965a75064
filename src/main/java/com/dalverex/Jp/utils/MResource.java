/*
 * Resolves Android resource ids at runtime by reflection rather than through compile-time R
 * references. Both methods load the R class of the context's package, look for the nested class
 * whose name after "$" equals className, then read the static field resName from it. getIdByName
 * returns an int, or 0 on any miss; getIdsByName returns an int[], or null on any miss; both log
 * the two names when an exception is thrown.
 */
package com.dalverex.Jp.utils;

import android.content.Context;

public class MResource {
    public static int getIdByName(final Context context, final String className, final String resName) {
        final String packageName = context.getPackageName();
        int resid = 0;
        try {
            final Class<?> localClass = Class.forName(packageName + ".R");
            final Class[] classes = localClass.getClasses();
            Class<?> desireClass = null;
            for (int i = 0; i < classes.length; ++i) {
                // For a nested class named com.app.R$layout the split yields "layout", so
                // className must be the bare inner name.
                if (classes[i].getName().split("\\$")[1].equals(className)) {
                    desireClass = classes[i];
                    break;
                }
            }
            if (desireClass != null) {
                resid = desireClass.getField(resName).getInt(desireClass);
            }
            return resid;
        } catch (Exception e) {
            LogUtil.e("==name: " + resName);
            LogUtil.e("==className: " + className);
            return 0;
        }
    }

    public static int[] getIdsByName(final Context context, final String className, final String resName) {
        final String packageName = context.getPackageName();
        try {
            final Class<?> localClass = Class.forName(packageName + ".R");
            final Class[] classes = localClass.getClasses();
            Class<?> desireClass = null;
            for (int i = 0; i < classes.length; ++i) {
                if (classes[i].getName().split("\\$")[1].equals(className)) {
                    desireClass = classes[i];
                    break;
                }
            }
            // Returning null for a null value or a non-array field, such as a plain int id, keeps
            // the int[] cast below from failing.
            if (desireClass == null || desireClass.getField(resName).get(desireClass) == null || !desireClass.getField(resName).get(desireClass).getClass().isArray()) {
                return null;
            }
            return (int[]) desireClass.getField(resName).get(desireClass);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("==name: " + resName);
            LogUtil.e("==className: " + className);
            return null;
        }
    }
}
