/*
 * Abstract view with a fixed size and two colours that derives its margin, radius and stroke width
 * from the size and starts out hidden. State changes are passed to a listener, which must be set
 * before setState is called.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public abstract class StatefulView extends View {
    public final int mainColor;
    public final int secondaryColor;
    public float margin;
    public float radius;
    public int strokeWidth;
    public StateListener stateListener;
    public final int size;

    public StatefulView(Context context, int size, int mainColor, int secondaryColor) {
        super(context);
        this.size = size;
        this.mainColor = mainColor;
        this.secondaryColor = secondaryColor;
        // Because dimensions are set in the constructor, the view is hidden from creation and a
        // subclass must call show to display it.
        this.initDimensions();
    }

    public void hide() {
        // INVISIBLE keeps the view's layout space.
        this.setVisibility(View.INVISIBLE);
    }

    public final void initDimensions() {
        this.hide();
        // Integer arithmetic on size: 700 gives margin 70, radius 350 and stroke 12; size 15 gives
        // margin 1.0 because the division happens before the float cast.
        this.margin = (float) (size / 10);
        this.radius = size / 2;
        // Multiplying before dividing keeps precision, but any size below 59 gives a stroke width
        // of 0.
        this.strokeWidth = (12 * size) / 700;
    }

    public void setState(ViewState state) {
        // Throws MissingStateException instead of dropping the state change when no listener is
        // set.
        if (this.stateListener == null) {
            throw new MissingStateException();
        } else {
            this.stateListener.onStateChanged(state);
        }
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    public interface StateListener {
        void onStateChanged(ViewState state);
    }
}
