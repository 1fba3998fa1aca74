package com.oz.mobile.util;

import android.content.Context;

public class OZUtils
{
  /** Turns dp into device pixels by the display's density. */
  public static float pxFromDp(Context context, float dp)
  {
    return dp * context.getResources().getDisplayMetrics().density;
  }
}
