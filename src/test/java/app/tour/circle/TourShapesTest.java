/*
 * Robolectric checks of where a focal PathCircleShape of base radius 40 and a background
 * CircleShape land on screen. One test centres the focal circle from a laid-out view, then probes
 * its outline points and its hit area at half progress. The other places the background circle for
 * a mid-screen target and a corner target, and follows it through animate.
 */
package app.tour.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import app.tour.path.PathCircleShape;
import app.tour.prompt.ui.core.Anchor;
import app.tour.prompt.ui.core.Target;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TourShapesTest {
  private final Activity activity = Robolectric.setupActivity(Activity.class);
  private final PathCircleShape focal = new PathCircleShape().setBaseRadius(40);

  /** A target whose focal circle is centred on (x, y), with shape padding 20 and anchor padding 10. */
  private Target targetAt(float x, float y, RectF anchorBounds) {
    Target target = new Target(activity, focal, new Anchor(anchorBounds), 20, 10);
    focal.setCenter(target, x, y);
    return target;
  }

  @Test
  public void focalCircleSitsOnTheView() {
    FrameLayout root = new FrameLayout(activity);
    root.setPadding(7, 9, 0, 0);
    View view = new View(activity);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(61, 41);
    params.leftMargin = 100;
    params.topMargin = 50;
    root.addView(view, params);
    activity.setContentView(root);
    // Runs queued main-looper work so layout is done before locations are read.
    shadowOf(Looper.getMainLooper()).idle();
    int[] rootLocation = new int[2];
    root.getLocationInWindow(rootLocation);

    Target target = new Target(activity, focal, new Anchor(new RectF()), 20, 10);
    // The centre (137, 79), plus and minus radius 40, gives these bounds.
    focal.setCenterFromView(target, view, rootLocation);
    // 7 + 100 + 61 / 2 and 9 + 50 + 41 / 2
    assertEquals(new RectF(97, 39, 177, 119), focal.getBounds());

    // Angle 0 points right and 90 points down, with y growing downward: 137 + 40 + 10 = 187 and 79
    // + 40 + 10 = 129.
    PointF right = focal.pointAt(0, 10);
    PointF below = focal.pointAt(90, 10);
    assertEquals(187, right.x, 0.001);
    assertEquals(79, right.y, 0.001);
    assertEquals(137, below.x, 0.001);
    assertEquals(129, below.y, 0.001);

    // The asserts expect radius 20 at half progress: 156 falls inside 137 + 20 = 157, and 158
    // falls outside.
    focal.updatePath(target, 0.5f, 1);
    assertTrue(focal.contains(156, 79));
    assertFalse(focal.contains(158, 79));
  }

  private static float distance(PointF a, float x, float y) {
    return (float) Math.hypot(a.x - x, a.y - y);
  }

  @Test
  public void backgroundCircleCoversTargetAndText() {
    Rect screen = new Rect(0, 0, 1000, 2000);
    CircleShape background = new CircleShape();

    // Within the inset band, text above: through the text's top corners, padded by 10, and the
    // focal outline's lowest point, padded by 20.
    Target target = targetAt(500, 1000, new RectF(300, 800, 700, 900));
    // The three points are the text corners 300 - 10 and 700 + 10 at y 800, and the focal bottom
    // 1000 + 40 + 20. Their symmetry about x 500 puts the centre there.
    background.update(target, false, screen);
    assertEquals(background.maxRadius, distance(background.center, 290, 800), 0.01);
    assertEquals(background.maxRadius, distance(background.center, 710, 800), 0.01);
    assertEquals(background.maxRadius, distance(background.center, 500, 1060), 0.01);
    // Copied because animate moves center, and the halfway check needs the placed value.
    PointF placed = new PointF(background.center.x, background.center.y);
    background.animate(target, 1, 1);
    assertTrue(background.contains(460, 1040) && background.contains(540, 960));

    background.animate(target, 0.5f, 1);
    // Halfway, radius and centre sit midway between the target (radius 0 at (500, 1000)) and the
    // placed circle.
    assertEquals(background.maxRadius / 2, background.radius, 0.001);
    assertEquals(500, background.center.x, 0.001);
    assertEquals((1000 + placed.y) / 2, background.center.y, 0.001);

    // Near a corner: centred on the target, covering the text.
    target = targetAt(50, 50, new RectF(100, 120, 400, 200));
    background.update(target, false, screen);
    background.animate(target, 1, 1);
    assertEquals(new PointF(50, 50), background.center);
    assertTrue(background.contains(400, 200) && background.contains(100, 200));
  }
}
