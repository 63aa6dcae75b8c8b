/*
 * Four no-argument callbacks that report a start, a completion, a reset or an error.
 */
package unnamed;

public interface StateListener{
     void onStart();
     void onComplete();
     void onReset();
     void onError();
}
