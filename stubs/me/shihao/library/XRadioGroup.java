/*
 * Small stand-in for the (unserved) me.shihao.library XRadioGroup library class, written from the
 * app's callers (Main2ActivityFragment). Only the members the app uses are provided.
 */
package me.shihao.library;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A LinearLayout whose RadioButtons may sit in nested layouts. At most one of them is checked at
 * a time. Every change of a button's state is reported to the listener: when a button gets
 * checked, the previously checked one is unchecked and reported first, then the new one.
 */
public class XRadioGroup extends LinearLayout {

    /**
     * Receives each button whose checked state changed; the button's isChecked() tells the new
     * state.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(XRadioGroup group, @IdRes int checkedId);
    }

    private OnCheckedChangeListener onCheckedChangeListener;
    /** The checked button, or null when none is checked. */
    private RadioButton checkedButton;
    /** Set while the group itself changes a button, so that change is not handled twice. */
    private boolean changing;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (changing) {
                return;
            }
            RadioButton button = (RadioButton) buttonView;
            if (isChecked) {
                RadioButton previous = checkedButton;
                checkedButton = button;
                if (previous != null && previous != button) {
                    changing = true;
                    previous.setChecked(false);
                    changing = false;
                    report(previous);
                }
                report(button);
            } else if (button == checkedButton) {
                checkedButton = null;
                report(button);
            }
        }
    };

    public XRadioGroup(Context context) {
        super(context);
    }

    public XRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachButtons(this);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Covers views added in code; inflation also passes here, and onFinishInflate repeats it.
        attachButtons(child);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    /**
     * Unchecks the checked button, if any, and reports it.
     */
    public void clearCheck() {
        RadioButton previous = checkedButton;
        if (previous == null) {
            return;
        }
        checkedButton = null;
        changing = true;
        previous.setChecked(false);
        changing = false;
        report(previous);
    }

    /**
     * Finds the RadioButtons at any depth under view and watches them. The first one already
     * checked stays checked; any other checked one is unchecked silently.
     */
    private void attachButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            button.setOnCheckedChangeListener(childListener);
            if (button.isChecked()) {
                if (checkedButton == null) {
                    checkedButton = button;
                } else if (checkedButton != button) {
                    changing = true;
                    button.setChecked(false);
                    changing = false;
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attachButtons(group.getChildAt(i));
            }
        }
    }

    private void report(RadioButton button) {
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, button.getId());
        }
    }
}
