package app.tour.prompt.ui.core;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

/**
 * The focal shape of a prompt, drawn as a path around the target, with an optional scaled circle
 * (a ripple) behind it.
 */
public abstract class PathShape {
  public boolean scaledCircleEnabled;
  public int scaledCircleAlpha;

  /**
   * The point at angle degrees on the shape's outline, moved out by padding.
   */
  public abstract PointF pointAt(float angle, float padding);

  public abstract boolean contains(float x, float y);

  public abstract void draw(Canvas canvas);

  public abstract RectF getBounds();

  public abstract Path getPath();

  public abstract void setCenter(Target target, float x, float y);

  /**
   * Centres the shape on view, with windowLocation the origin that its window offsets are taken
   * from.
   */
  public abstract void setCenterFromView(Target target, View view, int[] windowLocation);

  public abstract void setColor(int color);

  public abstract void updatePath(Target target, float percentValue, float percentColor);

  public abstract void updateScale(float percentValue, float percentColor);
}
