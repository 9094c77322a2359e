/*
 * ViewPager whose swiping can be switched off at runtime through setAllowSwiping; when
 * allowSwiping is false, both touch hooks return false without consulting ViewPager.
 */
package com.renvevex.lime.hlsdk.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SwipeControlViewPager extends ViewPager
{

  public boolean allowSwiping = true;

  public SwipeControlViewPager (Context context)
  {
    super (context);
  }

  public SwipeControlViewPager (Context context, AttributeSet attrs)
  {
    super (context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent (MotionEvent ev)
  {
    // Short-circuiting skips the superclass, so drags are left to child views and the page never
    // moves by touch.
    return allowSwiping && super.onInterceptTouchEvent (ev);
  }

  @Override
  public boolean onTouchEvent (MotionEvent event)
  {
    return allowSwiping && super.onTouchEvent (event);
  }

  public void setAllowSwiping (boolean allowSwiping)
  {
    this.allowSwiping = allowSwiping;
  }
}
