/*
 * Logs in with an account and password, either typed into a dialog or taken from the first saved
 * account. login posts the pair together with the device fields. On success it remembers the
 * method, token and account, closes any dialog, shows the floating view and hands the answer to
 * TokenLogin.afterLogin. A refused silent login falls back to the dialog. The static field and
 * form helpers build the input dialogs that RealNameDialog and SetPasswordDialog also use.
 */
package com.dalverex.Jp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalverex.Jp.Listeners.OnFloatLintener;
import com.dalverex.Jp.Listeners.OnLoginListener;
import com.dalverex.Jp.R;
import com.dalverex.Jp.service.FloatViewService;
import com.dalverex.Jp.utils.OkhttpUtil;
import com.dalverex.Jp.utils.SharedPreferencesUtils;
import com.dalverex.Jp.utils.dalverexUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** Account + password login: a dialog, or (with {@link SilentLogin}) a silent login with the remembered account. */
public class PasswordLogin {
    /**
     * Text input with the password variation, so typed characters are masked; SetPasswordDialog
     * uses it too.
     */
    static final int PASSWORD = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

    /** Marks the silent login with the remembered account. */
    public interface SilentLogin {
    }

    private final Activity activity;
    private final OnLoginListener listener;
    private final FloatViewService floatViewService;
    private final FloatView floatView;
    /**
     * Null until show runs; login uses that to tell a silent attempt from one made in the dialog.
     */
    private AlertDialog dialog;

    public PasswordLogin(Activity activity, OnLoginListener listener, OnFloatLintener floatListener,
                         FloatViewService floatViewService, FloatView floatView) {
        this(activity, listener, floatViewService, floatView, null);
    }

    public PasswordLogin(Activity activity, SilentLogin silent, OnLoginListener listener, OnFloatLintener floatListener,
                         FloatViewService floatViewService, FloatView floatView) {
        // The SilentLogin argument only selects this overload; the saved list decides whether the
        // login is silent.
        this(activity, listener, floatViewService, floatView, SharedPreferencesUtils.getSelectBean(activity, "selectaccount"));
    }

    private PasswordLogin(Activity activity, OnLoginListener listener, FloatViewService floatViewService, FloatView floatView,
                          List<SavedAccount> remembered) {
        this.activity = activity;
        this.listener = listener;
        this.floatViewService = floatViewService;
        this.floatView = floatView;
        // A null or empty saved list leaves nothing to resume, so the dialog opens instead.
        if (remembered != null && !remembered.isEmpty()) {
            login(remembered.get(0).getAccount(), remembered.get(0).getPassword());
        } else {
            show();
        }
    }

    private void show() {
        final EditText account = field(activity, R.string.account_hint, InputType.TYPE_CLASS_TEXT);
        final EditText password = field(activity, R.string.password_hint, PASSWORD);
        dialog = form(activity, activity.getString(R.string.login), R.string.login, d -> {
            String name = account.getText().toString().trim();
            // Both fields are trimmed, so input of only spaces counts as empty and is rejected.
            String psw = password.getText().toString().trim();
            if (name.isEmpty() || psw.isEmpty()) {
                Toast.makeText(activity, R.string.account_psw_empty, Toast.LENGTH_SHORT).show();
            } else {
                login(name, psw);
            }
        }, account, password);
    }

    private void login(final String account, final String password) {
        // deviceParams builds a new map on each call, so adding account and password here does not
        // affect other requests.
        Map<String, String> map = dalverexUtil.getInstance().deviceParams(activity);
        map.put("account", account);
        map.put("password", password);
        OkhttpUtil.post(dalverexUtil.getInstance().Psw_Login, map, new TokenLogin.Reply() {
            @Override
            void ok(JSONObject data) throws JSONException {
                // Method "3" makes AutoLoginDialog name the first saved account next time. commit
                // writes synchronously, before the later steps run.
                activity.getSharedPreferences("LoginMemory", Activity.MODE_PRIVATE).edit()
                        .putString("Auto_login", "3")
                        .putString("isSet_psw", "0")
                        .putString("access_token", data.getString("token"))
                        .commit();
                SavedAccount bean = new SavedAccount();
                bean.setAccount(account);
                bean.setPassword(password);
                // The saved list is replaced by this single account, so only the latest password
                // login is kept.
                SharedPreferencesUtils.putSelectBean(activity, Collections.singletonList(bean), "selectaccount");
                // A silent login has no dialog to close.
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (floatViewService != null) {
                    floatViewService.showFloat(floatView);
                }
                // A missing uid or sign throws JSONException here, after the preferences are
                // written, and Reply turns that exception into refused.
                TokenLogin.afterLogin(activity, listener, data);
            }

            @Override
            void refused(String msg) {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                // After a silent refusal the dialog opens for typed input. A refusal from the
                // dialog leaves it open for another try.
                if (dialog == null) {
                    show();
                }
            }
        });
    }

    /**
     * A hinted EditText; hint is a string resource id.
     */
    static EditText field(Context context, int hint, int inputType) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setInputType(inputType);
        return field;
    }

    /** A dialog of input fields whose button runs onConfirm and leaves closing to it. */
    static AlertDialog form(Activity activity, CharSequence title, int button, final Consumer<AlertDialog> onConfirm,
                            EditText... fields) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 16, 48, 0);
        for (EditText field : fields) {
            layout.addView(field);
        }
        // The button gets a null listener here and its real one after show, because getButton
        // returns null before the dialog is shown. Replacing the listener stops the automatic
        // dismiss on click.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(layout)
                .setPositiveButton(button, null).setCancelable(false).show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> onConfirm.accept(dialog));
        return dialog;
    }
}
