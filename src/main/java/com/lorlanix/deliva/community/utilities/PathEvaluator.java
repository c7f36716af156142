/*
 * Supplies the intermediate values when an animator runs over PathPoint values. For each fraction
 * it returns the position on the segment that ends at endValue. Only the start value's position is
 * used; its operation is ignored.
 */
package com.lorlanix.deliva.community.utilities;

import android.animation.TypeEvaluator;

/**
 * Places the animated point between two PathPoints: a move jumps to its end, a curve follows the
 * cubic Bezier curve from the start through the end's control points.
 */
public class PathEvaluator implements TypeEvaluator<PathPoint> {

	@Override
	public PathPoint evaluate(float t, PathPoint startValue, PathPoint endValue) {
		if (endValue.mOperation != PathPoint.CURVE)
			return endValue;
		// Worked example: start x 0, controls x 0 and 10, end x 10, t 0.5 gives u 0.5 and 0 + 0 +
		// 3.75 + 1.25 = 5. At t 0 the result is the start point and at t 1 the end point.
		float u = 1 - t;
		float x = u * u * u * startValue.mX + 3 * u * u * t * endValue.mControl0X
				+ 3 * u * t * t * endValue.mControl1X + t * t * t * endValue.mX;
		float y = u * u * u * startValue.mY + 3 * u * u * t * endValue.mControl0Y
				+ 3 * u * t * t * endValue.mControl1Y + t * t * t * endValue.mY;
		return PathPoint.moveTo(x, y);
	}

}
