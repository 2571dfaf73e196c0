/*
 * Image view that loads its picture from a URL through the application's shared ImageLoader. A URL
 * passed to loadImage is loaded at once and remembered, so each later attach loads it again. With
 * no URL, the view shows the default drawable resource instead. Detaching cancels any pending load
 * for this view. An image name is read from a styled attribute and exposed through a getter and
 * setter.
 */
package com.dornera.mainSDK.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.core.ImageLoader;
import app.core.WebHelper;
import app.ids.AttrIdTable;

public class ImageWithLoader extends AppCompatImageView {
    private ImageLoader imageLoader;
    private String imageUrl;
    private String imageName;
    private int defDrawableId;

    public ImageWithLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageLoader = obtainLoader(context);
        imageName = readImageNameAttr(attrs, context);

    }



    private void applyImage() {
        if(imageName != null && !imageName.isEmpty()){

        }
        // A URL set before attach is loaded here. Otherwise the fallback resource is used;
        // defDrawableId stays 0 until setDefDrawableId is called.
        if(imageUrl != null && !imageUrl.isEmpty()){
            loadImage(imageUrl);
        }else {
            setImageResource(defDrawableId);
        }
    }

    private ImageLoader obtainLoader(Context context) {
        return WebHelper.INSTANCE.getApplication().getImageLoaderManager();
    }

    private String readImageNameAttr(AttributeSet attrs, Context context) {
        String imageName = "";
        // In the layout editor attributes are not read and the name stays empty. Outside it, a
        // missing attribute makes getString return null.
        if (!isInEditMode()) {
            TypedArray attrVals = context.obtainStyledAttributes(attrs, AttrIdTable.imageWithLoaderAttrs);
            try{
                imageName = attrVals.getString(0);
            }finally {
                // The TypedArray must be recycled even if reading fails, hence the finally block.
                attrVals.recycle();
            }
        }
        return imageName;
    }

    public void loadImage(String imageUrl){
        // The URL is stored before loading so applyImage can repeat the load after a detach and
        // reattach.
        this.imageUrl = imageUrl;
        imageLoader.loadUrlIntoView(imageUrl, this);
    }

    public int getDefDrawableId() {
        return defDrawableId;
    }

    public String getImageName() {
        return imageName;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyImage();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels before the base detach, so a late result is not delivered to a detached view.
        imageLoader.cancelView(this);
        super.onDetachedFromWindow();
    }

    public void setDefDrawableId(int defDrawableId) {
        this.defDrawableId = defDrawableId;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
