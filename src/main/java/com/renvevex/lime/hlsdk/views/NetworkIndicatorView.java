/*
 * Signal strength widget built as a row of five image bars of rising height. setup fills the first
 * maxBars bars red for one or two, yellow for three and green for four or more, leaving the rest
 * empty; setNumberOfBars clears the row and rebuilds it with the new count. Both constructors
 * start with all five bars filled.
 */
package com.renvevex.lime.hlsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.renvevex.lime.hlsdk.R;

public class NetworkIndicatorView extends LinearLayout {
    public NetworkIndicatorView(Context context) {
        super(context);
        setup(5);
    }

    private void setup(int maxBars) {
        setOrientation(HORIZONTAL);
        int[] barSizes = {
                R.dimen.network_indicator_bar_1,
                R.dimen.network_indicator_bar_2,
                R.dimen.network_indicator_bar_3,
                R.dimen.network_indicator_bar_4,
                R.dimen.network_indicator_bar_5
        };
        // The row always has five bars; maxBars only decides how many are filled, and values above
        // five fill them all.
        for (int i = 0; i < 5; i++) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.BOTTOM;

            AppCompatImageView bar = new AppCompatImageView(getContext());
            // Example: maxBars 3 fills bars 0 to 2 yellow and leaves bars 3 and 4 empty; maxBars 0
            // leaves all five empty.
            if (i > maxBars - 1) {
                bar.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.network_indicator_bar_empty));
            } else if (maxBars == 1 || maxBars == 2) {
                bar.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.network_indicator_bar_filled_red));
            } else if (maxBars == 3) {
                bar.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.network_indicator_bar_filled_yellow));
            } else {
                bar.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.network_indicator_bar_filled_green));
            }
            layoutParams.width = (int) getContext().getResources().getDimension(R.dimen.network_indicator_bar_width);
            // Height comes from barSizes by index, giving the staircase shape, while width and
            // margins are shared.
            layoutParams.height = (int) getContext().getResources().getDimension(barSizes[i]);
            layoutParams.setMarginEnd((int) getContext().getResources().getDimension(R.dimen.divider_width));
            layoutParams.setMarginStart((int) getContext().getResources().getDimension(R.dimen.divider_width));

            bar.setLayoutParams(layoutParams);
            addView(bar);
        }
    }

    public void setNumberOfBars(int numberOfBars) {
        // Removing first keeps the row at five bars instead of appending a second set.
        removeAllViews();
        setup(numberOfBars);
    }

    public NetworkIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup(5);
    }
}
