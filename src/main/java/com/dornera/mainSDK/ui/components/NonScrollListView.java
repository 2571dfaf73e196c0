/*
 * Makes the list as tall as all its rows by measuring against a huge AT_MOST height, then stores
 * the result in its layout params.
 */
package com.dornera.mainSDK.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A list that measures all its rows and takes their full height, so it can sit inside a
 * ScrollView without scrolling on its own.
 */
public class NonScrollListView extends ListView {

	public NonScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because its top two
		// bits hold the mode.
		int expandedHeightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandedHeightSpec);
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = getMeasuredHeight();
	}
}
