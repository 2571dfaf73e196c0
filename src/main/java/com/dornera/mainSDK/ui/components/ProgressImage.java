/*
 * Image view with a progress indicator that acts as a Picasso Target for loads started through the
 * application's ImageLoader. Each load method hands this object to the loader. Picasso then calls
 * onPrepareLoad, which shows the progress view and clears the old image, and later onBitmapLoaded
 * or onBitmapFailed, both of which hide it. Subclasses choose another layout by overriding
 * getLayoutId, which init inflates into this view. That layout must contain the progressBar and
 * image_for_switch ids.
 */
package com.dornera.mainSDK.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jeunesseglobal.JMobile.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.dornera.mainSDK.data.SMApplication;

import app.core.ImageLoader;

/**
 * Component containing image and progress bar visualization
 */
public class ProgressImage extends RelativeLayout implements Target {
	private ImageView imageView;
	private View progressBar;
	/**
	 * Only stored and returned; nothing in this class invokes it.
	 */
	private Callback callback;

	protected ImageLoader imageLoader;

	public ProgressImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	@Override
	public void onBitmapFailed(Exception e, Drawable errorDrawable) {
		hideProgress();
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {
		// Clearing here stops the previous image from showing under the spinner while the new one
		// loads.
		progressBar.setVisibility(VISIBLE);
		clearImage();
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
		hideProgress();
		imageView.setImageBitmap(bitmap);
	}

	public void loadResource(int resourceId) {
		imageLoader.loadResourceToProgress(resourceId, this);
	}

	public void loadUri(Uri value) {
		imageLoader.loadUriToProgress(value, this);
	}

	public void loadUrl(String url) {
		// Percent-encodes every en dash in the URL before loading; all other characters are passed
		// through unchanged.
		String newUrl = url.replace("\u2013", Uri.encode("\u2013"));
		imageLoader.loadUrlToProgress(newUrl, this);
	}

	@Override
	protected void finalize() throws Throwable {
		clearImage();
		super.finalize();
	}

	public void hideProgress() {
		progressBar.setVisibility(GONE);
	}

	public Callback getCallback() {
		return callback;
	}

	public Uri getImageUri() {
		// Precondition: a bitmap must be showing, since the current drawable is cast to
		// BitmapDrawable.
		BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
		Bitmap bitmap = drawable.getBitmap();
		return imageLoader.saveBitmapToUri(bitmap);
	}

	public ImageView getImageView() {
		return imageView;
	}

	protected int getLayoutId() {
		return R.layout.progress_image;
	}

	protected void init(AttributeSet attrs) {
		// In the layout editor nothing is inflated, and imageView, progressBar and imageLoader all
		// stay null.
		if (!isInEditMode()) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflating with attach set to true returns this view, so the lookups search the newly
			// added children.
			progressBar = inflater.inflate(getLayoutId(), this, true).findViewById(R.id.progressBar);
			progressBar.setClickable(false);
			imageView = (ImageView) findViewById(R.id.image_for_switch);

			imageLoader = ((SMApplication)getContext().getApplicationContext()).getImageLoaderManager();
		}
	}

	public void clearImage() {
		// Drops the drawable's callback so it no longer refers to this view once replaced.
		if (imageView.getDrawable() != null) {
			imageView.getDrawable().setCallback(null);
			imageView.setImageDrawable(null);
			imageView.setImageBitmap(null);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels the pending target load before the base detach, so Picasso does not call back
		// into a detached view.
		imageLoader.cancelTarget(this);
		super.onDetachedFromWindow();
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
}
