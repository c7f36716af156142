/*
 * Records an animation path as an ordered list: each moveTo or curveTo appends one point in call
 * order. getPoints hands back the live list, not a copy, so points added later also show up in it.
 */
package com.lorlanix.deliva.community.utilities;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The path of the add-to-cart animation: the points that PathEvaluator runs through.
 */
public class AnimatorPath {

	private ArrayList<PathPoint> mPoints = new ArrayList<PathPoint>();

	public void moveTo(float x, float y) {
		mPoints.add(PathPoint.moveTo(x, y));
	}

	public void curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
		mPoints.add(PathPoint.curveTo(c0X, c0Y, c1X, c1Y, x, y));
	}

	public Collection<PathPoint> getPoints() {
		return mPoints;
	}

}
