/*
 * Applies a 3×3 kernel filter to a Bitmap. Fill Matrix through applyConfig, set Factor and Offset,
 * then pass the matrix to computeConvolution3x3. That method reads all pixels into an array,
 * convolves the interior from the unmodified copy, clamps each channel through channel, and writes
 * a new Bitmap with the source's config.
 */
package com.lorlanix.deliva.community.utilities;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A square kernel applied to each colour channel of a bitmap: the weighted sum is divided by
 * Factor and Offset is added.
 */
public class ConvolutionMatrix {

	public double[][] Matrix;
	public double Factor = 1;
	public double Offset = 0;

	public ConvolutionMatrix(int size) {
		Matrix = new double[size][size];
	}

	/**
	 * Copies Matrix.length values from each of the first Matrix.length rows of config, so config
	 * must be at least size by size. Any extra rows or columns are ignored.
	 */
	public void applyConfig(double[][] config) {
		for (int x = 0; x < Matrix.length; x++) {
			System.arraycopy(config[x], 0, Matrix[x], 0, Matrix.length);
		}
	}

	/**
	 * Convolves every pixel that has all eight neighbours; the one-pixel border keeps its colours.
	 * Alpha is taken from the centre pixel.
	 */
	public static Bitmap computeConvolution3x3(Bitmap src, ConvolutionMatrix matrix) {
		int width = src.getWidth();
		int height = src.getHeight();
		int[] in = new int[width * height];
		src.getPixels(in, 0, width, 0, 0, width, height);
		// Writing into a clone keeps in untouched, so each neighbour sum uses original colours,
		// never values already convolved in this pass. The clone also supplies the border pixels.
		int[] out = in.clone();

		// A bitmap narrower or shorter than 3 pixels skips both loops and comes back as an
		// unchanged copy.
		for (int y = 1; y < height - 1; y++) {
			for (int x = 1; x < width - 1; x++) {
				double r = 0, g = 0, b = 0;
				for (int i = 0; i < 3; i++) {
					for (int j = 0; j < 3; j++) {
						int pixel = in[(y + i - 1) * width + (x + j - 1)];
						double weight = matrix.Matrix[i][j];
						r += Color.red(pixel) * weight;
						g += Color.green(pixel) * weight;
						b += Color.blue(pixel) * weight;
					}
				}
				out[y * width + x] = Color.argb(Color.alpha(in[y * width + x]),
						channel(r, matrix), channel(g, matrix), channel(b, matrix));
			}
		}

		Bitmap result = Bitmap.createBitmap(width, height, src.getConfig());
		result.setPixels(out, 0, width, 0, 0, width, height);
		return result;
	}

	private static int channel(double sum, ConvolutionMatrix matrix) {
		// e.g. a sum of 1020 with Factor 9 and Offset 0 gives 113.3, truncated to 113. Negative
		// results clamp to 0 and anything above 255 clamps to 255.
		int value = (int) (sum / matrix.Factor + matrix.Offset);
		return Math.max(0, Math.min(255, value));
	}

}
