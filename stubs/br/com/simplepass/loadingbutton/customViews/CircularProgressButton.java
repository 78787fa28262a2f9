// Replacement for the loading-button library (outside code, not served by any registry here): a
// button that goes IDLE -> PROGRESS -> DONE -> IDLE. In progress it shows an ellipsis; when done it
// is filled with the given colour and shows the given image; revertAnimation restores its idle look.
package br.com.simplepass.loadingbutton.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import br.com.simplepass.loadingbutton.presentation.State;

public class CircularProgressButton extends AppCompatButton {
    private State state = State.IDLE;
    private CharSequence idleText;
    private Drawable idleBackground;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public State getState() {
        return state;
    }

    public void startAnimation() {
        if (state == State.IDLE) {
            idleText = getText();
            idleBackground = getBackground();
        }
        state = State.PROGRESS;
        // The library morphs the button into a spinning circle; this stub only sets an ellipsis.
        setText("\u2026");
    }

    public void doneLoadingAnimation(int fillColor, Bitmap bitmap) {
        state = State.DONE;
        setText("");
        setBackgroundColor(fillColor);
        setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap), null, null, null);
    }

    public void revertAnimation() {
        if (state == State.IDLE) {
            return;
        }
        state = State.IDLE;
        setText(idleText);
        setBackground(idleBackground);
        setCompoundDrawables(null, null, null, null);
    }
}
