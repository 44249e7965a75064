/*
 * Collects a name and an ID number in a form dialog and posts them, with the saved access token,
 * to the real-name endpoint. The dialog stays open until the server accepts, and then the
 * listener's success runs. Each refusal shows the message and calls fail, and the user may submit
 * again.
 */
package com.dalverex.Jp.ui;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.dalverex.Jp.Listeners.OnRealNameListener;
import com.dalverex.Jp.R;
import com.dalverex.Jp.utils.OkhttpUtil;
import com.dalverex.Jp.utils.dalverexUtil;

import org.json.JSONObject;

import java.util.Map;

/** Real-name verification: name and ID number, checked by the account server. */
public class RealNameDialog {
    public RealNameDialog(final Activity activity, final OnRealNameListener listener) {
        final EditText name = PasswordLogin.field(activity, R.string.name_hint, InputType.TYPE_CLASS_TEXT);
        final EditText idCard = PasswordLogin.field(activity, R.string.id_hint, InputType.TYPE_CLASS_TEXT);
        PasswordLogin.form(activity, activity.getString(R.string.real_name_title), R.string.confirm, dialog -> {
            String realName = name.getText().toString().trim();
            String id = idCard.getText().toString().trim();
            // Fields that are empty after trimming never reach the server; the dialog simply stays
            // open.
            if (realName.isEmpty() || id.isEmpty()) {
                Toast.makeText(activity, R.string.real_name_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String, String> map = dalverexUtil.getInstance().deviceParams(activity);
            // The token saved by the last login, or "" when none was stored.
            map.put("token", activity.getSharedPreferences("LoginMemory", Activity.MODE_PRIVATE).getString("access_token", ""));
            map.put("name", realName);
            map.put("idCard", id);
            OkhttpUtil.post(dalverexUtil.getInstance().Real_Name, map, new TokenLogin.Reply() {
                @Override
                void ok(JSONObject data) {
                    // Dismissed only on acceptance; the answer's data is not read.
                    dialog.dismiss();
                    listener.success();
                }

                @Override
                void refused(String msg) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    listener.fail();
                }
            });
        }, name, idCard);
    }
}
