/*
 * TextView whose three constructors each replace the typeface with a font loaded from the app's
 * assets, creating a new Typeface per view.
 */
package com.evlavan.live.weather.forecast.weather.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewIos extends TextView {
    public TextViewIos(Context context) {
        super(context);
        setFont(context);
    }

    public TextViewIos(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context);
    }

    public TextViewIos(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(context);
    }

    private void setFont(Context context){
        // If the asset can't be found or read, the stack trace is printed and the view keeps its
        // default typeface.
        try{
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/lightfont.otf"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
