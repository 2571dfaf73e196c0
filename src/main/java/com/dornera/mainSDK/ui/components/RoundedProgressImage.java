/*
 * ProgressImage variant that inflates a rounded layout. It applies a corner radius, a border width
 * and an initial image from styled attributes to its image view. The superclass constructor runs
 * init before readAttributes, so the image view already exists when the attributes are applied.
 */
package com.dornera.mainSDK.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.jeunesseglobal.JMobile.R;

import io.realm.Realm;

import app.core.WebHelper;
import app.ids.AttrIdTable;

/**
 * Component containing image and progress bar visualization
 */
public class RoundedProgressImage extends ProgressImage {
	int imageResId;
	/**
	 * Assigned in init while the superclass constructor runs. It has no field initializer, so that
	 * value is not reset afterwards.
	 */
	private Realm realm;
	private float cornerRadius;
	private float borderWidth;
	private String name;

	public RoundedProgressImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.rounded_progress_image;
	}

	@Override
	protected void init(AttributeSet attrs) {
		super.init(attrs);
		realm = WebHelper.INSTANCE.getApplication().getRealmDB();
	}

	protected void readAttributes(AttributeSet attrs) {
		if (!isInEditMode()) {
			TypedArray attrVals = getContext()
					.obtainStyledAttributes(attrs, AttrIdTable.roundedProgressImageAttrs);
			try {
				imageResId = attrVals.getResourceId(0, 0);
				// Missing dimensions default to -1 pixels. The indices are positions in
				// roundedProgressImageAttrs, and the layout's image view must be a
				// RoundedImageView for the casts to succeed.
				cornerRadius = attrVals.getDimensionPixelSize(4, -1);
				borderWidth = attrVals.getDimensionPixelSize(3, -1);
				((RoundedImageView) getImageView()).setCornerRadius(cornerRadius);
				((RoundedImageView) getImageView()).setBorderWidth(borderWidth);
				((RoundedImageView) getImageView()).setImageResource(imageResId);
			} finally {
				attrVals.recycle();
			}
		}
	}

	/**
	 * Stores the name and hides the progress indicator; nothing else in this class reads the name.
	 */
	public void setNameAndBind(String name) {
		this.name = name;
		hideProgress();
	}
}
