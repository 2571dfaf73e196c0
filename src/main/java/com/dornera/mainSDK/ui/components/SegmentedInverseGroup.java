/*
 * Radio group styled as a segmented control. Each child button gets a state-based text colour and
 * a background built from a checked and an unchecked shape drawable. The shapes are chosen by the
 * child's position (first, middle, last or sole) and by orientation. Styling first runs in
 * onFinishInflate, once the XML children exist, and again whenever a colour changes. Children must
 * be Buttons and the drawables GradientDrawables, as styleButton casts them.
 */
package com.dornera.mainSDK.ui.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.jeunesseglobal.JMobile.R;

public class SegmentedInverseGroup extends RadioGroup {

    private int tintColor;
    private int mainColor;
    private int strokeWidth;

    public SegmentedInverseGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resourceReference = getResources();

        tintColor = resourceReference.getColor(R.color.white);
        mainColor = resourceReference.getColor(R.color.main_color);
        // One density-independent pixel converted to pixels, e.g. 3 at density 3.0. It serves both
        // as the border stroke and as the overlap margin.
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
            resourceReference.getDisplayMetrics());

    }

    private void styleButton(View button, int checkedId, int uncheckedId) {
        Resources resourceReference = getResources();

        // States match in order: pressed wins first, then unchecked, then checked. Pressed and
        // checked text uses tintColor and unchecked uses mainColor, so by default a checked
        // segment shows white text.
        int[][] states = new int[][] {
            new int[] {android.R.attr.state_pressed},
            new int[] {-android.R.attr.state_pressed, -android.R.attr.state_checked},
            new int[] {-android.R.attr.state_pressed, android.R.attr.state_checked}
        };
        int[] colors = new int[] {
            tintColor,
            mainColor,
            tintColor
        };

        ColorStateList colorList = new ColorStateList(states, colors);
        ((Button) button).setTextColor(colorList);

        // mutate gives each button its own drawable state, so recolouring one does not change
        // other users of the resource. The checked shape is then filled with mainColor, and the
        // unchecked shape only gets a mainColor outline.
        Drawable checked = resourceReference.getDrawable(checkedId).mutate();
        Drawable base = resourceReference.getDrawable(uncheckedId).mutate();
        ((GradientDrawable) checked).setColor(mainColor);
        ((GradientDrawable) base).setStroke(strokeWidth, mainColor);
        StateListDrawable background = new StateListDrawable();
        // Only the checked state selects the filled shape; every other state shows the outline.
        background.addState(new int[] {-android.R.attr.state_checked}, base);
        background.addState(new int[] {android.R.attr.state_checked}, checked);
        button.setBackground(background);
    }

    /**
     * Replaces both colours and restyles all children at once; strokeWidth is unchanged.
     */
    public void setColors(int tint, int main) {
        this.tintColor = tint;
        this.mainColor = main;

        updateChildren();
    }

    public void updateChildren() {
        int childCount = super.getChildCount();

        // Example with 4 horizontal children: child 0 gets the left shapes, 1 and 2 the middle
        // shapes, and 3 the right shapes. Children 0 to 2 get a right margin of minus strokeWidth
        // so adjacent borders overlap, and the last child keeps its params. With 2 children the
        // middle loop does nothing.
        if (childCount > 1) {
            View childButton = getChildAt(0);
            RadioGroup.LayoutParams childParams = (LayoutParams) childButton.getLayoutParams();
            // Fresh params are built from width, height and weight only, so any other margins or
            // gravity the child had are dropped.
            childParams = new RadioGroup.LayoutParams(childParams.width, childParams.height,
                childParams.weight);

            if (getOrientation() == LinearLayout.HORIZONTAL) {
                childParams.setMargins(0, 0, strokeWidth * -1, 0);
            } else {
                childParams.setMargins(0, 0, 0, strokeWidth * -1);
            }

            childButton.setLayoutParams(childParams);


            if (getOrientation() == LinearLayout.HORIZONTAL) {
                styleButton(getChildAt(0), R.drawable.radio_checked_left,
                    R.drawable.radio_unchecked_left);
            } else {
                styleButton(getChildAt(0), R.drawable.radio_checked_top,
                    R.drawable.radio_unchecked_top);
            }

            for(int i = 1; i < childCount - 1; i++) {
                if (getOrientation() == LinearLayout.HORIZONTAL) {
                    styleButton(getChildAt(i), R.drawable.radio_checked_middle,
                        R.drawable.radio_unchecked_middle);
                } else {
                    // Vertical middle segments share the checked shape with horizontal ones but
                    // use their own unchecked shape.
                    styleButton(getChildAt(i), R.drawable.radio_checked_middle,
                        R.drawable.radio_unchecked_middle_vertical);
                }

                childButton = getChildAt(i);
                childParams = (LayoutParams) childButton.getLayoutParams();
                childParams = new RadioGroup.LayoutParams(childParams.width, childParams.height,
                    childParams.weight);
                if (getOrientation() == LinearLayout.HORIZONTAL) {
                    childParams.setMargins(0, 0, strokeWidth * -1, 0);
                } else {
                    childParams.setMargins(0, 0, 0, strokeWidth * -1);
                }
                childButton.setLayoutParams(childParams);
            }

            // The last segment is restyled but its layout params are left as they were.
            if (getOrientation() == LinearLayout.HORIZONTAL) {
                styleButton(getChildAt(childCount - 1), R.drawable.radio_checked_right,
                    R.drawable.radio_unchecked_right);
            } else {
                styleButton(getChildAt(childCount - 1), R.drawable.radio_checked_bottom,
                    R.drawable.radio_unchecked_bottom);
            }
        } else if (childCount == 1) {
            // A single child gets the default shapes and no margin change; with no children
            // nothing happens.
            styleButton(getChildAt(0), R.drawable.radio_checked_default,
                R.drawable.radio_unchecked_default);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        updateChildren();
    }

    public void setTintColor(int color) {
        // Only the tint changes; restyling reapplies the current mainColor.
        tintColor = color;

        updateChildren();
    }
}
