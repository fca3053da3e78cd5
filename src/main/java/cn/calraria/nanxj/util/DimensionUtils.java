package cn.calraria.nanxj.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class DimensionUtils
{

  private static boolean isInitialised = false;

  /**
   * Conversion rate for dp to px and px to dp.
   */
  private static float pixelsPerOneDp;

  /**
   * Calculate how many pixels one DP translates to
   */
  private static void initialise(Resources res)
  {
    // Get display metrics
    DisplayMetrics metrics = res.getDisplayMetrics();

    // Calculate conversion rate
    pixelsPerOneDp = (float) metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;

    // Initialisation complete
    isInitialised = true;
  }

  /**
   * Convert pixels (px) to device independent pixels (dp).
   *
   * @param res    Resources
   * @param pixels Pixels
   * @return Device independent pixels
   */
  public static float pxToDp(Resources res, float pixels)
  {
    if (!isInitialised)
    {
      initialise(res);
    }

    return pixels / pixelsPerOneDp;
  }

  /**
   * Convert device independent pixels (dp) to pixels (px).
   *
   * @param res Resources
   * @param dp  Device independent pixels
   * @return Pixels
   */
  public static float dpToPx(Resources res, float dp)
  {
    if (!isInitialised)
    {
      initialise(res);
    }

    return dp * pixelsPerOneDp;
  }
}
