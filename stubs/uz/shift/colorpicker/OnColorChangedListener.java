package uz.shift.colorpicker;

/**
 * Stand-in for ShiftColorPicker's listener (the library is not served by any registry): told the
 * colour a LineColorPicker tap selected.
 */
public interface OnColorChangedListener {
    void onColorChanged(int c);
}
