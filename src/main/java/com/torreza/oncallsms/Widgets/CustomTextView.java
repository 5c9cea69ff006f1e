/*
 * Applies a font from the app's assets to a TextView, either from the fontName XML attribute when
 * the view is inflated or later through setFont; every constructor routes its attributes through
 * init.
 */
package com.torreza.oncallsms.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torreza.oncallsms.R;

public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomTextView(Context context) {
        super(context);
        init(null);
    }

    public void setFont(String fontName) {
        // The name is taken as a path under assets/fonts, so it must include the file extension; a
        // missing asset makes createFromAsset throw.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
        setTypeface(typeface);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // The array is recycled below so the pooled TypedArray goes back; a view built from
            // code passes null attributes and keeps the default typeface.
            TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            String fontName = styledAttributes.getString(R.styleable.CustomTextView_fontName);
            if (fontName != null) {
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                setTypeface(typeface);
            }
            styledAttributes.recycle();
        }
    }
}
