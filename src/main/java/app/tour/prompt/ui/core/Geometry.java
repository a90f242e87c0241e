package app.tour.prompt.ui.core;

import android.graphics.PointF;

public class Geometry {
  /**
   * True when the point lies within the circle or on its outline.
   */
  public static boolean isInCircle(float x, float y, PointF center, float radius) {
    float dx = x - center.x;
    float dy = y - center.y;
    return dx * dx + dy * dy <= radius * radius;
  }
}
