/*
 * Stores a list of SavedAccount as one JSON array string in the "LoginMemory" preferences, with
 * the account under "b" and the password under "a". A write replaces the whole list under the key,
 * and each read builds new objects.
 */
package com.dalverex.Jp.utils;

import android.content.Context;

import com.dalverex.Jp.ui.SavedAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Saved accounts, as a JSON list in the "LoginMemory" preferences. */
public class SharedPreferencesUtils {
    private static final String PREFS = "LoginMemory";

    public static void putSelectBean(Context context, List<SavedAccount> list, String key) {
        JSONArray array = new JSONArray();
        try {
            for (SavedAccount bean : list) {
                // JSONObject.put drops a null account or password from the object, and optString
                // reads it back as "".
                array.put(new JSONObject().put("b", bean.getAccount()).put("a", bean.getPassword()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // commit writes synchronously, so a following getSelectBean sees the new list.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, array.toString()).commit();
    }

    /** The stored list, or null when nothing is stored under key. */
    public static List<SavedAccount> getSelectBean(Context context, String key) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
        if (json == null) {
            return null;
        }
        List<SavedAccount> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                SavedAccount bean = new SavedAccount();
                bean.setAccount(array.getJSONObject(i).optString("b"));
                bean.setPassword(array.getJSONObject(i).optString("a"));
                list.add(bean);
            }
        } catch (JSONException e) {
            // A malformed string is logged, and the accounts parsed before the error are returned;
            // for example, "[{" gives an empty list, not null.
            LogUtil.e("bad saved list " + key + ": " + e);
        }
        return list;
    }
}
