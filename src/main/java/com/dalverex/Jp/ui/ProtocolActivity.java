/*
 * Shows a titled, scrollable text screen, built in code from two string resources.
 */
package com.dalverex.Jp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalverex.Jp.R;

/** Shows the user agreement; PrivacyActivity shows the privacy policy the same way. */
public class ProtocolActivity extends Activity {
    private final int title;
    private final int text;

    /**
     * The system creates activities through this public no-argument constructor; subclasses use
     * the other constructor to swap in their texts.
     */
    public ProtocolActivity() {
        this(R.string.protocol_title, R.string.protocol_text);
    }

    ProtocolActivity(int title, int text) {
        this.title = title;
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(title);
        TextView view = new TextView(this);
        view.setPadding(32, 32, 32, 32);
        view.setText(text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        setContentView(scroll);
    }
}
