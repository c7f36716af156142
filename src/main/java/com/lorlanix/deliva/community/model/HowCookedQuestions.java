/*
 * Plain holder for one "how cooked" question on a menu item: ids for the question, language, menu
 * item and restaurant, a user id string, the question text, its answers as a single string, a
 * chosen int, leave-out data as both an int flag and a string, and an edit-time string. It carries
 * no logic; values pass through the constructor or setters unchanged.
 */
package com.lorlanix.deliva.community.model;

public class HowCookedQuestions {

	private int questionId;
	private int appLanguageId;
	/**
	 * The int isLeaveOut and the string leaveOut are separate fields; setting one does not change
	 * the other.
	 */
	private int isLeaveOut;
	private int menuItemId;
	private String userId;
	private String question;
	/**
	 * All answers share one string; splitting it is left to callers.
	 */
	private String answers;
	/**
	 * An int with no range check here.
	 */
	private int choice;
	private String leaveOut;
	/**
	 * Kept as text; no date parsing happens in this class.
	 */
	private String editTime;
	private int restaurantId;

	public HowCookedQuestions() {
		super();
	}

	public HowCookedQuestions(int questionId, int appLanguageId,
			int isLeaveOut, int menuItemId, String userId, String question,
			String answers, int choice, String leaveOut, String editTime,
			int restaurantId) {
		this.questionId = questionId;
		this.appLanguageId = appLanguageId;
		this.isLeaveOut = isLeaveOut;
		this.menuItemId = menuItemId;
		this.userId = userId;
		this.question = question;
		this.answers = answers;
		this.choice = choice;
		this.leaveOut = leaveOut;
		this.editTime = editTime;
		this.restaurantId = restaurantId;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public int getAppLanguageId() {
		return appLanguageId;
	}

	public void setAppLanguageId(int appLanguageId) {
		this.appLanguageId = appLanguageId;
	}

	public int getIsLeaveOut() {
		return isLeaveOut;
	}

	public void setIsLeaveOut(int isLeaveOut) {
		this.isLeaveOut = isLeaveOut;
	}

	public int getMenuItemId() {
		return menuItemId;
	}

	public void setMenuItemId(int menuItemId) {
		this.menuItemId = menuItemId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswers() {
		return answers;
	}

	public void setAnswers(String answers) {
		this.answers = answers;
	}

	public int getChoice() {
		return choice;
	}

	public void setChoice(int choice) {
		this.choice = choice;
	}

	public String getLeaveOut() {
		return leaveOut;
	}

	public void setLeaveOut(String leaveOut) {
		this.leaveOut = leaveOut;
	}

	public String getEditTime() {
		return editTime;
	}

	public void setEditTime(String editTime) {
		this.editTime = editTime;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}
}
