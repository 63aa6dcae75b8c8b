/*
 * Wraps an Android CountDownTimer so subclasses receive tick and finish callbacks through two
 * abstract methods. The constructor only builds the timer; start must be called to run it. Because
 * a CountDownTimer's duration is fixed when it is created, restart cancels the current timer and
 * replaces it with a new one that keeps the original tick interval.
 */
package unnamed;

import android.os.CountDownTimer;
import android.support.annotation.RestrictTo;
import android.support.annotation.VisibleForTesting;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class CountDownHelper {
    public final long countDownInterval;
    public CountDownTimer timer;
    public final long millisInFuture;

    public CountDownHelper(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.timer = createTimer(millisInFuture, countDownInterval);
    }

    public final CountDownTimer createTimer(long millisInFuture, long countDownInterval) {
        // The anonymous timer forwards both callbacks to this helper, so a replaced timer still
        // reports to the same subclass.
        return new CountDownTimer(millisInFuture, countDownInterval) {

            public void onTick(long millisUntilFinished) {
                CountDownHelper.this.onTimerTick(millisUntilFinished);
            }

            public void onFinish() {
                CountDownHelper.this.onTimerFinished();
            }
        };
    }

    public void cancel() {
        this.timer.cancel();
    }

    public void start() {
        this.timer.start();
    }

    public void reset() {
        // Restarts with the duration given to the constructor, not one passed to an earlier
        // restart.
        restart(this.millisInFuture);
    }

    public void restart(long millisInFuture) {
        this.timer.cancel();
        this.timer = createTimer(millisInFuture, this.countDownInterval);
        this.timer.start();
    }

    public abstract void onTimerTick(long millisUntilFinished);

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public abstract void onTimerFinished();
}
