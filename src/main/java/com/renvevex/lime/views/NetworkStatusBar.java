/*
 * Text view that shows a network status message and animates itself open or closed. show picks its
 * text from whether a network is available and expands the view if it is not already visible; hide
 * collapses it unless it is already gone or invisible.
 */
package com.renvevex.lime.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.renvevex.lime.R;
import com.renvevex.lime.misc.AnimUtils;
import com.renvevex.lime.misc.Util;

public class NetworkStatusBar extends AppCompatTextView {
    public NetworkStatusBar(Context context) {
        super(context);
    }

    public NetworkStatusBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkStatusBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show() {
        if(!Util.isNetworkAvailable(getContext().getApplicationContext())) {
            setText(R.string.unreachable);
        }
        else {
            setText(R.string.connecting);
        }
        // The animation runs 100 ms later through a Handler bound to the calling thread's Looper,
        // so show and hide need a thread that has one, such as the main thread.
        if(getVisibility() != View.VISIBLE)
             new Handler().postDelayed(()-> AnimUtils.expand(this), 100);
    }

    public void hide() {
        if(getVisibility() != View.GONE && getVisibility() != View.INVISIBLE)
             new Handler().postDelayed(()-> AnimUtils.collapse(this), 100);
    }

}
