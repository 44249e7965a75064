/*
 * Pops up a list of saved accounts, each row showing the account text and a red delete label. A
 * row tap goes straight to the caller's item listener. A delete tap gives the remover the row
 * position and the very list the adapter reads, then redraws, so the rows follow whatever the
 * remover did to that list. The popup is focusable and outside-touchable with a background, so a
 * tap outside it closes it.
 */
package com.dalverex.Jp.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalverex.Jp.Listeners.RemoveUserinfoListner;
import com.dalverex.Jp.R;

import java.util.ArrayList;
import java.util.List;

/** Drop-down of the saved numbers; a row tap goes to the item listener, its delete control to the remover. */
public class SpinerPopWindow<T> extends PopupWindow {
    @SuppressWarnings("unchecked")
    public SpinerPopWindow(final Context context, List<T> list, AdapterView.OnItemClickListener itemClickListener,
                           final RemoveUserinfoListner removeListener) {
        super(context);
        // A null list becomes an empty one, and the popup then shows no rows.
        final List<T> items = list == null ? new ArrayList<T>() : list;
        ListView listView = new ListView(context);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Rows are built anew on every call and convertView is ignored, so nothing carries
                // over from a recycled row.
                LinearLayout row = new LinearLayout(context);
                row.setPadding(24, 16, 24, 16);
                TextView number = new TextView(context);
                T item = items.get(position);
                // Items that are not SavedAccount fall back to String.valueOf; for example, null
                // shows as "null".
                number.setText(item instanceof SavedAccount ? ((SavedAccount) item).getAccount() : String.valueOf(item));
                row.addView(number, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                TextView delete = new TextView(context);
                delete.setText(R.string.delete);
                delete.setTextColor(Color.RED);
                delete.setOnClickListener(v -> {
                    // The unchecked cast assumes the list holds SavedAccount items. position is
                    // the value captured when this row was built.
                    removeListener.removeuserinfosuccess(position, (List<SavedAccount>) items);
                    // The redraw reads the list size again, so a removed entry disappears and the
                    // later rows shift up.
                    notifyDataSetChanged();
                });
                row.addView(delete);
                return row;
            }
        });
        listView.setOnItemClickListener(itemClickListener);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        setFocusable(true);
    }
}
