/*
 * Holds one path step and is built only through the two static factories, which set the operation.
 * PathEvaluator reads the package-private fields directly. A MOVE point keeps its four control
 * fields at zero.
 */
package com.lorlanix.deliva.community.utilities;

/**
 * A point of an AnimatorPath: where a move jumps to, or where a cubic Bezier curve ends together
 * with its two control points.
 */
public class PathPoint {

	public static final int MOVE = 0;
	public static final int CURVE = 1;

	int mOperation;
	float mX, mY;
	float mControl0X, mControl0Y, mControl1X, mControl1Y;

	private PathPoint(int operation, float x, float y) {
		mOperation = operation;
		mX = x;
		mY = y;
	}

	public static PathPoint moveTo(float x, float y) {
		return new PathPoint(MOVE, x, y);
	}

	public static PathPoint curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
		PathPoint point = new PathPoint(CURVE, x, y);
		point.mControl0X = c0X;
		point.mControl0Y = c0Y;
		point.mControl1X = c1X;
		point.mControl1Y = c1Y;
		return point;
	}

	/**
	 * The getters expose only the end position; the operation and control points stay
	 * package-private to the evaluator.
	 */
	public float getmX() {
		return mX;
	}

	public float getmY() {
		return mY;
	}

}
