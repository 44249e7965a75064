/*
 * Receives the row position and the drop-down's own list, so removing from that list changes the
 * rows.
 */
package com.dalverex.Jp.Listeners;

import com.dalverex.Jp.ui.SavedAccount;

import java.util.List;

/** Called by the saved-number drop-down when a row's delete control is tapped. */
public interface RemoveUserinfoListner {
    void removeuserinfosuccess(int position, List<SavedAccount> user_info);
}
