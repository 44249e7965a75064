/*
 * Lets a game bind to the service, take it from the binder and later pass it a FloatView. The
 * login classes then call showFloat after a login succeeds.
 */
package com.dalverex.Jp.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalverex.Jp.ui.FloatView;

/** The service a game binds to; after a login it puts the game's floating view on screen. */
public class FloatViewService extends Service {
    public class FloatBinder extends Binder {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a fresh binder, but every binder returns this same service instance.
        return new FloatBinder();
    }

    /** Adds the view over the content of the Activity it was made with, at the top left. */
    public void showFloat(FloatView floatView) {
        // A view that is already attached is skipped, so repeated logins do not add it twice.
        // Adding a view that already has a parent would throw.
        if (floatView == null || floatView.getParent() != null) {
            return;
        }
        // The cast needs the view's context to be an Activity, which FloatView's constructor
        // ensures. The content frame takes FrameLayout params, so the gravity applies.
        ViewGroup content = ((Activity) floatView.getContext()).findViewById(android.R.id.content);
        content.addView(floatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }
}
