/*
 * Button subclass whose only addition is setCustomFont, which builds a typeface from an asset path
 * on every call and applies it.
 */
package com.lorlanix.deliva.community.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;

/**
 * A Button that can take a font from the assets.
 */
public class MyButton extends Button {

	public MyButton(Context context) {
		super(context);
	}

	/**
	 * @param assetPath the font file's path in the assets, e.g. R.string.font_helvetica_light
	 */
	public void setCustomFont(Context context, String assetPath) {
		setTypeface(Typeface.createFromAsset(context.getAssets(), assetPath));
	}

}
