/*
 * Draws a filled, anti-aliased circle that grows out of a target's path shape to cover an anchor
 * rectangle. update works out the final center (targetCenter) and radius (maxRadius) from the path
 * bounds, the anchor bounds and the given rect, and places the circle there. animate then moves
 * the center from the path center toward targetCenter and scales the radius and paint alpha by the
 * given fractions. update must run before animate, and setColor before animate so that the stored
 * alpha is the one being scaled.
 */
package app.tour.circle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.tour.prompt.ui.core.Anchor;
import app.tour.prompt.ui.core.Geometry;
import app.tour.prompt.ui.core.Shape;
import app.tour.prompt.ui.core.Target;

public class CircleShape extends Shape {
  /**
   * Current drawn radius; animate rewrites it every frame, so contains follows the animation.
   */
  float radius;
  /**
   * Alpha taken from the last setColor; animate scales this value, not the paint's current alpha.
   */
  int alpha;
  Paint paint;
  PointF center;
  /**
   * Final center solved by update; animate interpolates toward it.
   */
  PointF targetCenter;
  /**
   * Final radius from update, kept apart from radius because animate overwrites radius.
   */
  float maxRadius;

  public CircleShape() {
    super();

    paint = new Paint();
    paint.setAntiAlias(true);

    center = new PointF();
    targetCenter = new PointF();
  }

  @Override
  public boolean contains(float x, float y) {
    return Geometry.isInCircle(x, y, center, radius);
  }

  @Override
  public void draw(Canvas canvas) {
    canvas.drawCircle(center.x, center.y, radius, paint);
  }

  /**
   * Position and size the circle according to the provided {@link Target} and {@link Anchor}.
   *
   * <p>If the target center lies horizontally or vertically within the inset bounds, the circle
   * center is solved from a linear system built from a point on the path shape's edge and the
   * anchor's corners. Otherwise the circle is centered on the target and made large enough to
   * cover the anchor.</p>
   *
   * @param target The target for this animation.
   * @param rect The bounds the circle is placed in.
   */
  @Override
  public void update(Target target, boolean animated, Rect rect) {
    Anchor anchor = target.getAnchor();

    RectF targetBounds = target.getPathShape().getBounds();
    float targetCenterX = targetBounds.centerX();
    float targetCenterY = targetBounds.centerY();
    float shapePadding = target.getShapePadding();

    RectF anchorBounds = anchor.getBounds();
    float xPadding = target.getAnchorPadding();

    RectF safeBounds = new RectF(rect);
    // A margin of 88 density-independent pixels, converted to pixels and inset on every side of
    // rect.
    float margin = 88 * target.getResourceProvider().getResources().getDisplayMetrics().density;
    safeBounds.inset(margin, margin);

    float radius;
    if ((targetCenterX > safeBounds.left && targetCenterX < safeBounds.right)
        || (targetCenterY > safeBounds.top && targetCenterY < safeBounds.bottom)) {
      float anchorWidth = anchorBounds.width();
      // anchorPercentWidth works out to (x + width/2) / width: a target center at the anchor's
      // left edge gives 0.5 and a leftAngle of 45, and one at its middle gives 1.0 and 90.
      float percentWidth = 100 / anchorWidth;
      float x = targetCenterX - anchorBounds.left;
      float percentX = percentWidth * (x + anchorWidth / 2);
      float anchorPercentWidth = percentX / 100;
      float maxAngle = 90;
      float leftAngle = anchorPercentWidth * maxAngle;
      // With the anchor's top above the target's, leftAngle 45 gives 135; otherwise it gives 225,
      // in degrees as pointAt measures them.
      float angle = anchorBounds.top < targetBounds.top
          ? 180 - leftAngle
          : 180 + leftAngle;

      PointF edgePoint = target.getPathShape().pointAt(angle, shapePadding);
      float edgeX = edgePoint.x;
      float edgeY = edgePoint.y;

      // Left point is pushed out by the anchor padding, on the top edge when the anchor's top is
      // above the target's and on the bottom edge otherwise.
      float anchorLeftCircleX = (anchorBounds.left - xPadding);
      float anchorLeftCircleY = anchorBounds.top < targetBounds.top
          ? anchorBounds.top
          : anchorBounds.bottom;

      float anchorRightCircleY = anchorLeftCircleY;
      float anchorRightCircleX = anchorBounds.right + xPadding;
      // If the target reaches past the padded anchor right side, the right point moves to the
      // target's right plus shape padding so the circle spans the target too.
      if (targetBounds.right > anchorRightCircleX) {
        anchorRightCircleX = targetBounds.right + shapePadding;
      }

      // Solves for a center equidistant from the edge point E, left point L and right point R:
      // expanding |P-E|² = |P-L|² and |P-L|² = |P-R|² gives two linear equations with rows (a0,
      // a1) and (b0, b1), solved by Cramer's rule.
      double circleLeftRadiusSquared = Math.pow(anchorLeftCircleX, 2) + Math.pow(anchorLeftCircleY, 2);

      double equation1B = (Math.pow(edgeX, 2) + Math.pow(edgeY, 2) - circleLeftRadiusSquared) / 2.0;
      double equation2B = (circleLeftRadiusSquared  - Math.pow(anchorRightCircleX, 2) - Math.pow(anchorRightCircleY, 2)) / 2.0;

      float a0 = edgeX - anchorLeftCircleX;
      float a1 = edgeY - anchorLeftCircleY;
      float b0 = anchorLeftCircleX - anchorRightCircleX;
      float b1 = anchorRightCircleY - anchorLeftCircleY;
      // Both corner points share one y, so b1 is 0 and pX reduces to (leftX + rightX) / 2; a left
      // x of 90 and a right x of 310 give 200.
      double inverseDeterminant = 1.0 / (a0 * b1 - b0 * a1);
      double pX = inverseDeterminant * (b1 * equation1B - a1 * equation2B);
      double pY = inverseDeterminant * (-1 * b0 * equation1B + a0 * equation2B);

      targetCenter.set((float) pX, (float) pY);

      // Radius is the distance to the left point, which matches the distance to the other two
      // points on the solved circle.
      double innerRadius = Math.sqrt(
          Math.pow(Math.abs(anchorLeftCircleX - targetCenter.x), 2) +
          Math.pow(Math.abs(anchorLeftCircleY - targetCenter.y), 2));
      radius = (float) innerRadius;
    } else {
      // Example: an anchor from 0 to 300 with target center x 100 gives widthDistance 200; with
      // xPadding 20, target height 80, shapePadding 10 and anchor height 100, the radius is
      // sqrt(220² + 150²) ≈ 266.3.
      targetCenter.set(targetCenterX, targetCenterY);

      float widthDistance = Math.max(Math.abs(anchorBounds.right - targetCenterX), Math.abs(anchorBounds.left - targetCenterX));
      float targetHalfWidth = widthDistance + xPadding;
      float targetHalfHeight = targetBounds.height() / 2.0f + shapePadding;
      float anchorHeight = anchorBounds.height();
      float innerRadius = (float) Math.sqrt(Math.pow(targetHalfWidth, 2) + Math.pow(targetHalfHeight + anchorHeight, 2));
      radius = innerRadius;
    }

    maxRadius = radius;

    // Placing the circle at its final state lets draw and contains work before any animate call.
    center.set(targetCenter);
  }

  @Override
  public void setColor(int color) {
    paint.setColor(color);
    // Alpha is stored separately so animate can fade from the color's own alpha.
    alpha = Color.alpha(color);
    paint.setAlpha(alpha);
  }

  @Override
  public void animate(Target target, float percentValue, float percentColor) {
    RectF bounds = target.getPathShape().getBounds();
    float centerX = bounds.centerX();
    float centerY = bounds.centerY();

    // percentValue 0 gives radius 0 at the path center and 1 gives maxRadius at targetCenter;
    // percentColor 0.5 with a stored alpha of 200 paints at 100.
    radius = maxRadius * percentValue;

    paint.setAlpha((int) (alpha * percentColor));
    center.set(centerX + (targetCenter.x - centerX) * percentValue, centerY + (targetCenter.y - centerY) * percentValue);
  }
}
