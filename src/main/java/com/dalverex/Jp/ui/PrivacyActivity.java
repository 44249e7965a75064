/*
 * The same screen as ProtocolActivity, with the privacy title and text resources.
 */
package com.dalverex.Jp.ui;

import com.dalverex.Jp.R;

public class PrivacyActivity extends ProtocolActivity {
    public PrivacyActivity() {
        super(R.string.privacy_title, R.string.privacy_text);
    }
}
