/*
 * Fits the drawable inside the width and height offered by the parent while keeping its
 * proportions, filling one dimension and scaling the other, with the height side also capped by
 * getMaxHeight.
 */
package com.valdaria.weme.promotion.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that measures itself to keep the aspect ratio of its drawable.
 */
public class PromotionImageView extends ImageView {
    private static String TAG = "PromotionImageView";

    public PromotionImageView(Context context) {
        super(context);
    }

    public PromotionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PromotionImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Sizes come from the spec sizes whatever their mode. Example: a 400x200 drawable (ratio 2.0)
     * in a 300x300 spec (ratio 1.0) keeps width 300 and gets height 150; a 100x200 drawable (ratio
     * 0.5) keeps height 300 and gets width 150. With no drawable the view measures 0x0.
     */
    @Override
    protected void onMeasure(int widthMeasureDpec, int heightMeasureSpec) {
        try {

            Drawable d = getDrawable();

            if (d == null) {
                setMeasuredDimension(0, 0);
                return;
            }

            // Image size ratio
            float ratioDrawable = (float) d.getIntrinsicWidth() / (float) d.getIntrinsicHeight();

            // ImageView size ratio
            float ratioSpec = (float) MeasureSpec.getSize(widthMeasureDpec) / (float) MeasureSpec.getSize(heightMeasureSpec);

            // 조절기준(width고정 or height고정)이 widthSpecSize인가?
            if (ratioDrawable >= ratioSpec) {
                // width고정
                int widthSpecSize = MeasureSpec.getSize(widthMeasureDpec);
                setMeasuredDimension(widthSpecSize, (int) (widthSpecSize / ratioDrawable));
            } else {
                // height고정
                int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
                int maxHeight = getMaxHeight();
                // The cap applies in this branch only, and the width follows the capped height: a
                // 300 spec capped to 200 with ratio 0.5 gives 100x200.
                if (heightSpecSize > maxHeight) {
                    heightSpecSize = maxHeight;
                }

                setMeasuredDimension((int) (heightSpecSize * ratioDrawable), heightSpecSize);
            }
        } catch (Exception e) {
            // Any exception while measuring falls back to ImageView's own measurement.
            super.onMeasure(widthMeasureDpec, heightMeasureSpec);
        }


    }
}
