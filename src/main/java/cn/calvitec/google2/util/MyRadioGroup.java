/*
 * After inflation it walks its child tree and sets itself as the checked-change listener of every
 * RadioButton found at any depth. When one becomes checked, it walks the tree again to uncheck the
 * rest, then passes the button's id to the listener if one is set. Buttons added after inflation
 * are not bound.
 */
package cn.calvitec.google2.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * Radio group whose RadioButtons may sit in nested rows: checking one, by a tap or by check(id),
 * unchecks all the others and reports the new id.
 */
public class MyRadioGroup extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    public interface CheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    public CheckedChangeListener listener;

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * This goes through setChecked, so it triggers onCheckedChanged just like a tap; an id that is
     * not found gives a NullPointerException, and a non-RadioButton view gives a
     * ClassCastException.
     */
    public void check(int id) {
        ((RadioButton) findViewById(id)).setChecked(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindRadioButtons(this);
    }

    private void bindRadioButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(this);
            } else if (child instanceof ViewGroup) {
                bindRadioButtons((ViewGroup) child);
            }
        }
    }

    private void uncheckOthers(ViewGroup group, View checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton && child != checked) {
                ((RadioButton) child).setChecked(false);
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, checked);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The unchecks done below call back here with false and stop at this line, so unchecking
        // neither recurses nor notifies the listener.
        if (!isChecked) {
            return;
        }
        uncheckOthers(this, button);
        if (listener != null) {
            listener.onCheckedChanged(this, button.getId());
        }
    }
}
