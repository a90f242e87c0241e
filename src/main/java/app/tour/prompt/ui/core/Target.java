/*
 * Bundles, set once at construction, what a prompt's shapes work from: a Context, the focal
 * PathShape, the anchor, and two paddings. shapePadding goes around the focal outline and
 * anchorPadding around the anchor's bounds. PathShape and Shape receive a Target in their placing
 * and animating calls.
 */
package app.tour.prompt.ui.core;

import android.content.Context;

/**
 * What a prompt points at: its focal shape, its anchor and the padding around each.
 */
public class Target {
  private final Context resourceProvider;
  private final PathShape pathShape;
  private final Anchor anchor;
  private final float shapePadding;
  private final float anchorPadding;

  public Target(Context resourceProvider, PathShape pathShape, Anchor anchor, float shapePadding, float anchorPadding) {
    this.resourceProvider = resourceProvider;
    this.pathShape = pathShape;
    this.anchor = anchor;
    this.shapePadding = shapePadding;
    this.anchorPadding = anchorPadding;
  }

  public Context getResourceProvider() {
    return resourceProvider;
  }

  public PathShape getPathShape() {
    return pathShape;
  }

  public Anchor getAnchor() {
    return anchor;
  }

  public float getShapePadding() {
    return shapePadding;
  }

  public float getAnchorPadding() {
    return anchorPadding;
  }
}
