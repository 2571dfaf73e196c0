/*
 * A RadioGroup that draws its buttons as one segmented control. updateBackground walks the
 * children in order and gives the first, interior and last ones different shapes for the
 * orientation, or a default shape for a lone child. Each checked drawable is filled with
 * mCheckedTextColor, each unchecked one is outlined with it, and text colours come from the same
 * pair. Children added after styling stay unstyled until updateBackground is called again.
 */
package com.dornera.mainSDK.customElements;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.jeunesseglobal.JMobile.R;

public class SegmentedInverseGroup extends RadioGroup {

    private Resources resources;

    /**
     * Serves as the checked fill colour, the unchecked outline colour and the text colour of
     * unpressed unchecked buttons; it defaults to main_color.
     */
    private int mCheckedTextColor;
    private int mTintColor;
    /**
     * One dp in pixels, used both as the outline width and as the overlap margin.
     */
    private int oneDP;

    public SegmentedInverseGroup(Context context) {
        super(context);
        setAttrs();
    }

    public SegmentedInverseGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttrs();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children declared in XML exist only at this point, so the styling cannot run in the
        // constructors.
        updateBackground();
    }

    public void setTintColor(int color) {
        mTintColor = color;
        updateBackground();
    }

    public void setTintColor(int color, int textColor) {
        mTintColor = color;
        mCheckedTextColor = textColor;
        updateBackground();
    }

    public void updateBackground() {
        int count = super.getChildCount();

        if (count > 1)
        {
            View first = getChildAt(0);
            RadioGroup.LayoutParams params = (LayoutParams) first.getLayoutParams();
            // The fresh params keep width, height and weight but start with zero margins, so any
            // margins the child had are replaced by the overlap alone.
            RadioGroup.LayoutParams newParams = new LayoutParams(params.width, params.height, params.weight);
            if(getOrientation() == LinearLayout.HORIZONTAL){
                // The negative trailing margin makes this segment overlap the next one by one dp,
                // so their two outlines merge into a single line.
                newParams.setMargins(0, 0, -oneDP, 0);
            }else{
                newParams.setMargins(0, 0, 0, -oneDP);
            }

            first.setLayoutParams(newParams);

            if(getOrientation() == LinearLayout.HORIZONTAL)
                updateBackground(getChildAt(0), R.drawable.radio_checked_left, R.drawable.radio_unchecked_left);
            else
                updateBackground(getChildAt(0), R.drawable.radio_checked_top, R.drawable.radio_unchecked_top);

            // Runs only over interior children; with two children it runs zero times, leaving just
            // the two end shapes.
            for (int i = 1; i < count-1; i++)
            {
                if(getOrientation() == LinearLayout.HORIZONTAL)
                    updateBackground(getChildAt(i), R.drawable.radio_checked_middle, R.drawable.radio_unchecked_middle);
                else
                    updateBackground(getChildAt(i), R.drawable.radio_checked_middle, R.drawable.radio_unchecked_middle_vertical);

                params = (LayoutParams) getChildAt(i).getLayoutParams();
                newParams = new LayoutParams(params.width, params.height, params.weight);

                if(getOrientation() == LinearLayout.HORIZONTAL){
                    newParams.setMargins(0, 0, -oneDP, 0);
                }else{
                    newParams.setMargins(0, 0, 0, -oneDP);
                }

                getChildAt(i).setLayoutParams(newParams);
            }

            if(getOrientation() == LinearLayout.HORIZONTAL)
                updateBackground(getChildAt(count-1), R.drawable.radio_checked_right, R.drawable.radio_unchecked_right);
            else
                updateBackground(getChildAt(count-1), R.drawable.radio_checked_bottom, R.drawable.radio_unchecked_bottom);
        }
        else if (count == 1)
        {
            updateBackground(getChildAt(0), R.drawable.radio_checked_default, R.drawable.radio_unchecked_default);
        }
    }

    private void setAttrs() {
        resources = getResources();
        mTintColor = resources.getColor(R.color.white);
        mCheckedTextColor = resources.getColor(R.color.main_color);
        // applyDimension scales by display density and the cast truncates, so a density of 2.0
        // gives 2 pixels and 1.5 gives 1.
        oneDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());
    }

    private void updateBackground(View view, int checkedID, int unCheckedID) {

        // ColorStateList uses the first matching row, so a pressed button shows mTintColor whether
        // it is checked or not.
        int[][] states = new int[][] {
                new int[] {android.R.attr.state_pressed},
                new int[] {-android.R.attr.state_pressed, -android.R.attr.state_checked},
                new int[] {-android.R.attr.state_pressed, android.R.attr.state_checked} // checked
        };

        int[] colors = new int[] {
                mTintColor,
                mCheckedTextColor,
                mTintColor
        };

        ColorStateList myList = new ColorStateList(states, colors);

        // Each child must be a Button, such as a RadioButton, or this cast throws.
        Button button = (Button) view;
        button.setTextColor(myList);

        // mutate gives this button its own drawable state, so recolouring it leaves other users of
        // the same resource unchanged; both resources must be GradientDrawable shapes for the
        // casts below.
        Drawable checked = resources.getDrawable(checkedID).mutate();
        Drawable unChecked = resources.getDrawable(unCheckedID).mutate();
        ((GradientDrawable) checked).setColor(mCheckedTextColor);
        ((GradientDrawable) unChecked).setStroke(oneDP, mCheckedTextColor);

        StateListDrawable states2 = new StateListDrawable();
        states2.addState(new int[]{-android.R.attr.state_checked}, unChecked);
        states2.addState(new int[]{android.R.attr.state_checked}, checked);

        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(states2);
        } else {
            view.setBackgroundDrawable(states2);
        }
    }
}
