/*
 * A value object for one placed order. A single 22-argument constructor fixes the identifiers, the
 * current progress step, delivery and shipping contact, the payment method, the total and the
 * discounts. Only the points purchase, the credit-purchase flag and the feedback flag are set
 * later through setters, so an Order can be marked as feedbacked without being rebuilt.
 */
package com.lorlanix.deliva.community.model;

public class Order {

	private String orderId;
	/**
	 * currentStep is the numeric step and stepName its text. Both come from the constructor
	 * separately, so they agree only if the caller passes matching values.
	 */
	private int currentStep;
	private int restaurantId;
	private String stepName;
	private String delivery;
	private String receivedTime;
	private String requestedTime;
	private String estimateDeliveryTime;
	private String paymentMethod;
	private String firstNameShipping;
	private String lastNameShipping;
	private String addressShipping;
	private String phoneShipping;
	private String noteShipping;
	/**
	 * The order's details are kept here as one String, not as OrderDetails objects.
	 */
	private String orderDetails;
	/**
	 * orderTotal is a float while deliveryFee is a double. Adding them widens the float, so its
	 * rounding error carries into the sum: 10.1f becomes 10.100000381469727.
	 */
	private float orderTotal;
	private String orderName;
	private boolean isLastStep;
	private boolean isDeclined;
	private int ccDiscount;
	private double deliveryFee;
	private int promoDiscount;
	private double purchasedPoints;
	private boolean isCreditPurchase;
	private boolean isFeedbacked;

	/**
	 * Arguments are positional, and many neighbours share a type (runs of Strings, two ints, two
	 * booleans). Swapping two of them still compiles, so keep call sites in exactly this order.
	 */
	public Order(String orderId, int currentStep, int restaurantId, String stepName,
			String delivery, String receivedTime, String requestedTime,
			String estimateDeliveryTime, String paymentMethod, String firstNameShipping,
			String lastNameShipping, String addressShipping, String phoneShipping,
			String noteShipping, String orderDetails, float orderTotal, String orderName,
			boolean isLastStep, boolean isDeclined, int ccDiscount, double deliveryFee,
			int promoDiscount) {
		this.orderId = orderId;
		this.currentStep = currentStep;
		this.restaurantId = restaurantId;
		this.stepName = stepName;
		this.delivery = delivery;
		this.receivedTime = receivedTime;
		this.requestedTime = requestedTime;
		this.estimateDeliveryTime = estimateDeliveryTime;
		this.paymentMethod = paymentMethod;
		this.firstNameShipping = firstNameShipping;
		this.lastNameShipping = lastNameShipping;
		this.addressShipping = addressShipping;
		this.phoneShipping = phoneShipping;
		this.noteShipping = noteShipping;
		this.orderDetails = orderDetails;
		this.orderTotal = orderTotal;
		this.orderName = orderName;
		this.isLastStep = isLastStep;
		this.isDeclined = isDeclined;
		this.ccDiscount = ccDiscount;
		this.deliveryFee = deliveryFee;
		this.promoDiscount = promoDiscount;
	}

	public String getOrderId() {
		return orderId;
	}

	public int getCurrentStep() {
		return currentStep;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public String getStepName() {
		return stepName;
	}

	public String getDelivery() {
		return delivery;
	}

	public String getReceivedTime() {
		return receivedTime;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public String getFirstNameShipping() {
		return firstNameShipping;
	}

	public String getLastNameShipping() {
		return lastNameShipping;
	}

	public String getAddressShipping() {
		return addressShipping;
	}

	public String getPhoneShipping() {
		return phoneShipping;
	}

	public String getOrderDetails() {
		return orderDetails;
	}

	public float getOrderTotal() {
		return orderTotal;
	}

	public String getOrderName() {
		return orderName;
	}

	public boolean isDeclined() {
		return isDeclined;
	}

	public int getCcDiscount() {
		return ccDiscount;
	}

	public double getDeliveryFee() {
		return deliveryFee;
	}

	public int getPromoDiscount() {
		return promoDiscount;
	}

	/**
	 * purchasedPoints and isCreditPurchase are not constructor arguments. They stay 0 and false
	 * until these setters run.
	 */
	public void setPurchasedPoints(double purchasedPoints) {
		this.purchasedPoints = purchasedPoints;
	}

	public void setCreditPurchase(boolean isCreditPurchase) {
		this.isCreditPurchase = isCreditPurchase;
	}

	public boolean isFeedbacked() {
		return isFeedbacked;
	}

	/**
	 * Apart from the two setters above, this is the only state that changes after construction.
	 * Every other field is fixed by the constructor.
	 */
	public void setFeedbacked(boolean isFeedbacked) {
		this.isFeedbacked = isFeedbacked;
	}
}
