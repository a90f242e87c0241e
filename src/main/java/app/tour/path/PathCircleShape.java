/*
 * Circle-shaped highlight path around a point, sized by a base radius. setCenter or
 * setCenterFromView fixes the center and a square bounds of side 2 × baseRadius, so setBaseRadius
 * should come first. updatePath rebuilds the drawn path and alpha for an animation fraction, and
 * updateScale sizes a second circle that draw paints beneath it when the inherited
 * scaledCircleEnabled is set. draw needs updatePath to have run, since path is assigned only
 * there.
 */
package app.tour.path;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import app.tour.prompt.ui.core.Geometry;
import app.tour.prompt.ui.core.PathShape;
import app.tour.prompt.ui.core.Target;

public class PathCircleShape extends PathShape {
  int scaledAlpha;
  int colorAlpha;
  float radius;
  float scaledRadius;
  float baseRadius;
  Paint paint;
  PointF center;
  RectF bounds;
  Path path;

  public PathCircleShape() {
    super();

    paint = new Paint();
    paint.setAntiAlias(true);
    center = new PointF();
    bounds = new RectF();
  }

  private float offsetX(float angle, float offset, float centerX) {
    return centerX + (offset * (float) Math.cos(Math.toRadians(angle)));
  }

  private float offsetY(float angle, float offset, float centerY) {
    return centerY + (offset * (float) Math.sin(Math.toRadians(angle)));
  }

  @Override
  public PointF pointAt(float angle, float padding) {
    // Half the width is the radius: baseRadius 40 and padding 10 put the point 50 from the
    // center. Angles are degrees, 0 along +x, 90 along +y.
    float offset = bounds.width() / 2 + padding;

    float x = offsetX(angle, offset, bounds.centerX());
    float y = offsetY(angle, offset, bounds.centerY());

    return new PointF(x, y);
  }

  @Override
  public boolean contains(float x, float y) {
    // Uses the animated radius, so the touch area grows with updatePath: baseRadius 40 at fraction
    // 0.5 accepts only points within 20.
    return Geometry.isInCircle(x, y, center, radius);
  }

  @Override
  public void draw(Canvas canvas) {
    // The paint is shared with the main path, so its color and alpha are saved and restored around
    // the scaled circle; setColor resets alpha, hence setAlpha comes after it. A color of 0 is
    // fully transparent, so white is used instead.
    if (scaledCircleEnabled) {
      int alpha = paint.getAlpha();
      int color = paint.getColor();
      if (color == 0) {
        paint.setColor(Color.WHITE);
      }
      paint.setAlpha(scaledAlpha);
      canvas.drawCircle(center.x, center.y, scaledRadius, paint);
      paint.setColor(color);
      paint.setAlpha(alpha);
    }

    canvas.drawPath(getPath(), paint);
  }

  @Override
  public RectF getBounds() {
    return bounds;
  }

  @Override
  public Path getPath() {
    return path;
  }

  @Override
  public void setCenter(Target target, float x, float y) {
    center.x = x;
    center.y = y;
    bounds.left = x - baseRadius;
    bounds.top = y - baseRadius;
    bounds.right = x + baseRadius;
    bounds.bottom = y + baseRadius;
  }

  @Override
  public void setCenterFromView(Target target, View view, int[] windowLocation) {
    int viewLocation[] = new int[2];
    view.getLocationInWindow(viewLocation);

    // View center in window coordinates minus the given window origin: a view at (100, 300) sized
    // 80 × 40 with origin (0, 50) gives (140, 270).
    int circleCenterX = viewLocation[0] - windowLocation[0] + (view.getWidth() / 2);
    int circleCenterY = viewLocation[1] - windowLocation[1] + (view.getHeight() / 2);
    setCenter(target, circleCenterX, circleCenterY);
  }

  @Override
  public void setColor(int color) {
    paint.setColor(color);
    colorAlpha = Color.alpha(color);
    paint.setAlpha(colorAlpha);
  }

  @Override
  public void updatePath(Target target, float percentValue, float percentColor) {
    // Alpha scales from the color's own alpha recorded in setColor; a new Path is built on each
    // call rather than edited.
    paint.setAlpha((int) (colorAlpha * percentColor));
    radius = baseRadius * percentValue;
    path = new Path();
    path.addCircle(center.x, center.y, radius, Path.Direction.CW);
  }

  @Override
  public void updateScale(float percentValue, float percentColor) {
    scaledRadius = baseRadius * percentValue;
    // scaledCircleAlpha is the inherited base alpha for the scaled circle, scaled here by
    // percentColor.
    scaledAlpha = (int) (scaledCircleAlpha * percentColor);
  }

  public PathCircleShape setBaseRadius(float baseRadius) {
    this.baseRadius = baseRadius;
    return this;
  }
}
