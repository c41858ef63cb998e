/*
 * Callback that receives a wheel's old and new value when it changes.
 */
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {
    void onChanged(AbstractWheel spinnerwheel, int oldValue, int newValue);
}
