/*
 * An ImageView whose measured height is forced to equal its measured width, so it lays out square.
 */
package com.dornera.mainSDK.customElements;

import android.content.Context;
import android.widget.ImageView;

public class SquaredImageView extends ImageView{

    public SquaredImageView(Context context){
        super(context);
    }

    @Override
    public void onMeasure(int widthMesSpec, int heightMesSpec){
        super.onMeasure(widthMesSpec, heightMesSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

}
