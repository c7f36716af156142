/*
 * EditText subclass with setCustomFont, which builds a typeface from the given asset path on every
 * call; only the Context constructor exists, so it is created in code.
 */
package com.lorlanix.deliva.community.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.EditText;

/**
 * An EditText that can take a font from the assets.
 */
public class MyEditText extends EditText {

	public MyEditText(Context context) {
		super(context);
	}

	/**
	 * @param assetPath the font file's path in the assets, e.g. R.string.font_helvetica_light
	 */
	public void setCustomFont(Context context, String assetPath) {
		setTypeface(Typeface.createFromAsset(context.getAssets(), assetPath));
	}

}
