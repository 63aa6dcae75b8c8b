package unnamed;

import android.content.Context;

public class FailureIndicator extends AnimatedCircleView {
  /**
   * All four arguments go to the superclass unchanged. Only the icon and the two colors below
   * differ for the failure variant: the mark takes the tint colour (AnimatedLoadingView's arc
   * colour) and the circle the main colour.
   */
  public FailureIndicator(Context context, int size, int mainColor, int secondaryColor, int tintColor) {
    super(context, size, mainColor, secondaryColor, tintColor);
  }

  @Override public int getDrawable() {
    return android.R.drawable.ic_delete;
  }

  @Override public int getDrawableTintColor() {
    return tintColor;
  }

  @Override public int getCircleColor() {
    return mainColor;
  }

}
