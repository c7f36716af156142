package com.lorlanix.deliva.community.utilities;

import com.lorlanix.deliva.community.model.PointsRestrictionSetting;

public class CreditsUtilities {
	/**
	 * Example: price 100, points 80, amount 50, pct 20, rounding 5. Unrestricted is 30 and
	 * restricted 50. (100-30)*20/100 = 14, rounded down to 10, so the result is 40.
	 */
	public static double calculatingAllowedPoint(double orderPrice, double currentPoint, PointsRestrictionSetting prs){
		double allowedPoints = 0;
		if(orderPrice <= 0) return 0;
	
		// Points above the restriction amount are unrestricted; at most that amount is restricted.
		double listOfPointNotCalculate = Math.max(0, (currentPoint - prs.getAmount()));
		
		double listOfPointWillCalculate = currentPoint - listOfPointNotCalculate;
		// the unrestricted points already cover the whole order price
		if(listOfPointNotCalculate>=orderPrice){
			allowedPoints=orderPrice;
		}
		else{ // only a percentage of the remaining price may be paid with restricted points
			double reducedPoints = (orderPrice-listOfPointNotCalculate)*prs.getPctOnRemaining()/100;
			
			// return the amount of points is in multiple numbers in the Rounding Unit
			// (with no rounding unit set, nothing is rounded: x % 0 is NaN)
			if(prs.getRoundingUnit() > 0){
				reducedPoints = reducedPoints - reducedPoints%prs.getRoundingUnit();
			}
			allowedPoints = listOfPointNotCalculate+reducedPoints;
			// Capped at the whole balance when the rounded share exceeds the restricted points.
			if(reducedPoints>listOfPointWillCalculate){
				allowedPoints=currentPoint;
			}
		}
		return allowedPoints;
	}
}
