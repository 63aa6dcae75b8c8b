package unnamed;

import android.content.Context;

public class FailureIndicator extends AnimatedCircleView {
  /**
   * All four dp sizes go to the superclass unchanged. Only the icon and the two colors below
   * differ for the failure variant.
   */
  public FailureIndicator(Context context, int circleRadiusDP, int drawableSizeDP, int strokeWidthDP, int circleMarginDP) {
    super(context, circleRadiusDP, drawableSizeDP, strokeWidthDP, circleMarginDP);
  }

  /**
   * The mark takes the last constructor argument (kept as logoSize) and the circle the second
   * (kept as thickness): the arc colour and the main colour as AnimatedLoadingView passes them.
   */
  public final int markTintColor = logoSize;
  public final int failureCircleColor = thickness;

  @Override public int getDrawable() {
    return android.R.drawable.ic_delete;
  }

  @Override public int getDrawableTintColor() {
    return markTintColor;
  }

  @Override public int getCircleColor() {
    return failureCircleColor;
  }

}
