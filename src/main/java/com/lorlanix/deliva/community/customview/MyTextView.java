/*
 * TextView subclass with setCustomFont, which builds a typeface from an asset path on every call
 * and applies it; the AttributeSet constructor lets layouts inflate it as well as code.
 */
package com.lorlanix.deliva.community.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that can take a font from the assets.
 */
public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param assetPath the font file's path in the assets, e.g. R.string.font_helvetica_light
	 */
	public void setCustomFont(Context context, String assetPath) {
		setTypeface(Typeface.createFromAsset(context.getAssets(), assetPath));
	}

}
