package com.dalverex.Jp.utils;

import android.content.Context;

import com.dalverex.Jp.ui.c;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Saved accounts, as a JSON list in the "LoginMemory" preferences. */
public class SharedPreferencesUtils {
    private static final String PREFS = "LoginMemory";

    public static void putSelectBean(Context context, List<c.a_2> list, String key) {
        JSONArray array = new JSONArray();
        try {
            for (c.a_2 bean : list) {
                array.put(new JSONObject().put("b", bean.b()).put("a", bean.a()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, array.toString()).commit();
    }

    /** The stored list, or null when nothing is stored under key. */
    public static List<c.a_2> getSelectBean(Context context, String key) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
        if (json == null) {
            return null;
        }
        List<c.a_2> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                c.a_2 bean = new c.a_2();
                bean.b(array.getJSONObject(i).optString("b"));
                bean.a(array.getJSONObject(i).optString("a"));
                list.add(bean);
            }
        } catch (JSONException e) {
            LogUtil.e("bad saved list " + key + ": " + e);
        }
        return list;
    }
}
