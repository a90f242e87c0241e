package app.tour.prompt.ui.core;

import android.graphics.RectF;

/**
 * The prompt's text, which the background shape covers beside the target.
 */
public class Anchor {
  private final RectF bounds;

  public Anchor(RectF bounds) {
    this.bounds = bounds;
  }

  public RectF getBounds() {
    return bounds;
  }
}
