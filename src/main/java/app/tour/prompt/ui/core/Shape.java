package app.tour.prompt.ui.core;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * The background shape of a prompt, placed to cover the target and its anchor.
 */
public abstract class Shape {
  public abstract boolean contains(float x, float y);

  public abstract void draw(Canvas canvas);

  /**
   * Places the shape for the target within rect, the bounds it may take.
   */
  public abstract void update(Target target, boolean animated, Rect rect);

  public abstract void setColor(int color);

  /**
   * Moves the shape from the target (0) to where update placed it (1).
   */
  public abstract void animate(Target target, float percentValue, float percentColor);
}
