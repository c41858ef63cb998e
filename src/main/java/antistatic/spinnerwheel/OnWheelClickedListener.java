/*
 * Callback that receives the wheel and the index of a clicked item.
 */
package antistatic.spinnerwheel;

public interface OnWheelClickedListener {
    public void onItemClicked(AbstractWheel wheel, int itemIndex);
}
