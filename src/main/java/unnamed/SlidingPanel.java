package unnamed;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Base for a panel dragged inside a container view; subclasses supply the offset bounds and state
 * checks.
 */
public abstract class SlidingPanel {
  public final View dragView;

  public final View containerView;

  public int expandedOffset;

  public int collapsedOffset;

  public float startFraction;

  public float endFraction;

  public int cachedHeight;

  public int cachedWidth;

  public SlidingPanel(View dragView, View containerView) {
    this.dragView = dragView;
    this.containerView = containerView;
  }

  public abstract int getMinOffset();

  public int getExpandedOffset() {
    return expandedOffset;
  }

  public abstract int getMaxOffset();

  public int getCollapsedOffset() {
    return collapsedOffset;
  }

  public abstract boolean isExpanded();

  public abstract boolean isCollapsed();

  public abstract boolean isAnchored();

  public abstract boolean isHidden();

  /**
   * Reads the measured height lazily; 0 means unset, so a view that still measures 0 is re-queried
   * on every call.
   */
  public int getCachedHeight() {
    if (cachedHeight == 0) {
      cachedHeight = dragView.getMeasuredHeight();
    }
    return cachedHeight;
  }

  public int getCachedWidth() {
    if (cachedWidth == 0) {
      cachedWidth = dragView.getMeasuredWidth();
    }
    return cachedWidth;
  }

  public View getContainerView() {
    return containerView;
  }

  public View getDragView() {
    return dragView;
  }

  public float getStartFraction() {
    return startFraction;
  }

  public float getEndFraction() {
    return endFraction;
  }

  /**
   * True when the drag view's vertical centre is above the parent's centre. For example, parent
   * 1000, Y 300, height 300: 450 < 500, so true.
   */
  public boolean isAboveMidpoint() {
    int parentHeight = containerView.getHeight();
    return (ViewUtils.getY(dragView) + 0.5f * dragView.getHeight()) < 0.5 * parentHeight;
  }

  /**
   * Returns true if the top of the drag view is at the top of its parent.
   */
  public boolean isDragViewAtTop() {
    return dragView.getTop() == 0;
  }

  public abstract void onPanelSlide(float slideOffset);

  public abstract void onPanelScroll(float slideOffset);

  /**
   * Sets the expanded Y offset in pixels.
   */
  public void setExpandedOffset(int offset) {
    expandedOffset = Math.round(offset);
  }

  /**
   * Sets the collapsed Y offset in pixels.
   */
  public void setCollapsedOffset(int offset) {
    collapsedOffset = Math.round(offset);
  }

  /**
   * Sets the height of the drag view; non-positive values are ignored.
   */
  public void setCachedHeight(int h) {
    // Also writes the height into the layout params; the drag view's params must be
    // RelativeLayout.LayoutParams or the cast throws.
    if (h > 0) {
      this.cachedHeight = h;
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
      lp.height = h;
      dragView.setLayoutParams(lp);
    }
  }

  /**
   * Sets a start fraction for the panel drag.
   */
  public void setStartFraction(float percentage) {
    startFraction = percentage;
  }

  /**
   * Sets the end fraction for the panel drag.
   */
  public void setEndFraction(float percentage) {
    endFraction = percentage;
  }
}
