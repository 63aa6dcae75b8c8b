/*
 * Reapplies display settings through ActivityHelper in two cases: when content is set, and 300 ms
 * after the window regains focus. The delay runs through a handler message with what 0, and losing
 * focus cancels it.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;

public class DelayedActivity extends AppCompatActivity
{
    /**
     * Set in setContentView so that the handler, which runs later, can reach this activity.
     */
    public DelayedActivity activity = null;

    /**
     *  Applies the delayed display settings to this activity
     */
    public final Handler delayHandler = new Handler(){

        @Override
        public void handleMessage(Message msg)
        {
            ActivityHelper.applyDisplaySettings(activity);
        }
    };

    public final void scheduleDelayed(int atMillis){
        // Dropping any queued message first keeps repeated focus gains from stacking up, so only
        // the latest request fires, atMillis after this call.
        delayHandler.removeMessages(0);
        delayHandler.sendEmptyMessageDelayed(0, atMillis);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);

        if(hasFocus){ /**  When window regains focus, schedule delayed ui changes in 300 ms  **/
            scheduleDelayed(300);
        }
        else /** Focus lost, cancel pending changes **/
        {
            delayHandler.removeMessages(0);
        }
    }

    @Override
    public void setContentView(@LayoutRes int res)
    {
        activity = this;
        // Settings are applied before the layout is set, and the helper is notified after it.
        ActivityHelper.applyDisplaySettings(this);
        super.setContentView(res);
        ActivityHelper.onContentViewSet(this);
    }
}
