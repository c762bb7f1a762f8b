/*
 * Edit text that hides the soft keyboard when back is pressed while it has focus, before the input
 * method sees the key.
 */
package com.ralrarel.doit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ExtendedEditText extends EditText {
    public ExtendedEditText(Context context) {
        super(context);
    } public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    } public ExtendedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    } @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Matches both the down and up events of the back key; returning false leaves the event
        // unconsumed, so the input method and activity still handle it as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(this.getWindowToken(), 0);
        } return false;
    }
}
