/*
 * Walks the user through the cooking questions for each menu item in a '#'-separated id list, one
 * item per screen, and saves the chosen answers to the local database. createView builds the
 * question list in code for the item at currentItem. Each view gets a numeric id made from the
 * question and answer index, so click handlers can find views again with findViewById instead of
 * keeping references. The Confirm button writes every question's choice and leave-out text, then
 * moves to the next item or closes the screen. Back shows the previous item again.
 */
package com.lorlanix.deliva.community.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.customview.MyButton;
import com.lorlanix.deliva.community.customview.MyEditText;
import com.lorlanix.deliva.community.customview.MyTextView;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.HowCookedQuestions;
import com.lorlanix.deliva.community.model.MenuItemLanguage;
import com.lorlanix.deliva.community.utilities.StringUtilities;

import java.util.ArrayList;

public class HowCookedActivity extends MyActivity {
	/**
	 * Views are found again by ids built from these factors: a question title gets (i+1)*10000,
	 * its answer row adds (j+1)*100, the answer's checkmark adds j+1 more, and the leave-out field
	 * adds i+1 to the question id. For question 0, answer 1 that gives row 10200, checkmark 10202
	 * and field 10001. The decoding in the answer listener holds while a question has at most 99
	 * answers.
	 */
	private static final int QUESTION_FACTOR = 10000;
	private static final int ANSWER_FACTOR = 100;

	private TextView txtTitle;
	private LinearLayout questionsPanel;
	private Button btnMyOrder;

	/**
	 * Holds '#'-separated menu item ids from the intent; currentItem indexes into it, moving
	 * forward on Confirm and back on Back.
	 */
	String menuItemIds = "";
	/**
	 * Marks the saved answer rows that belong to this addition; used both to read them back and to
	 * stamp newly inserted rows.
	 */
	String editTime = "";
	int currentItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_how_cooked);

		txtTitle = (TextView) findViewById(R.id.txt_title);
		btnMyOrder = (Button) findViewById(R.id.btn_my_orders);
		btnMyOrder.setVisibility(View.GONE);
		questionsPanel = (LinearLayout) findViewById(R.id.questions_panel);

		this.menuItemIds = getIntent().getStringExtra("howCookedItems");
		this.editTime = getIntent().getStringExtra("editTime");
		createView();

		// Hides the keyboard only when some view already has focus, because that view's window
		// token is needed to hide it.
		if (getCurrentFocus() != null) {
			// Hide keyboard
			InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	public void onBackPressed() {
		// On the first item Back does nothing, so this screen cannot be left with Back; otherwise
		// the previous item is rebuilt and shows its saved answers.
		if (this.currentItem > 0) {
			this.currentItem--;
			createView();
		}
	}

	/**
	 * Rebuilds the whole panel for the item at currentItem; it is called on create, on Back and
	 * after each successful Confirm.
	 */
	private void createView() {
		// Throws if the list has fewer than currentItem+1 entries or if the entry is not a number.
		int menuItemId = Integer.parseInt(this.menuItemIds.split("#")[this.currentItem]);
		int appLanguageId = prefs.getInt("CommunityAppLanguageId", 0);

		// Get name of menu item and put on the top
		DbAdapter.getInstance(this).open();
		// Uses the name in the app language when one exists, otherwise the menu item's base name.
		MenuItemLanguage mil = DbAdapter.getInstance(this).getMenuItemLanguage(menuItemId, appLanguageId);
		String nameItem = "";
		if (mil != null) {
			nameItem = mil.getName();
		} else {
			nameItem = DbAdapter.getInstance(this).getMenuItemByMenuItemId(menuItemId).getName();
		}

		if (StringUtilities.isStringIsNullOrEmpty(nameItem)) {
			txtTitle.setText("");
		} else {
			txtTitle.setText(nameItem);
		}

		// Get list of questions and answers by selected menu item id
		final ArrayList<HowCookedQuestions> howCookedQuestions;
		// Answers already confirmed for this addition (an edit, or an item gone back to) are shown again
		ArrayList<HowCookedQuestions> saved = DbAdapter.getInstance(this).getHowCookedQuestionsByMenuItemId(menuItemId, this.editTime, appLanguageId);
		// Uses the saved rows when editing, or when every question of the item already has a row
		// for this editTime. For example, 3 saved rows for 3 questions are reused, while 2 of 3
		// starts again from the plain questions.
		if (getIntent().getBooleanExtra("isEdit", false)
				|| saved.size() == DbAdapter.getInstance(this).getHowCookedQuestionsByMenuItemId(menuItemId, appLanguageId).size()) {
			howCookedQuestions = saved;
		} else {
			howCookedQuestions = DbAdapter.getInstance(this).getHowCookedQuestionsByMenuItemId(menuItemId, appLanguageId);
		}
		// The adapter is closed before any views are built; the Confirm handler opens it again for
		// its own writes.
		DbAdapter.getInstance(this).close();

		// Clears the previous item's views so that the ids built below are unique in the panel
		// again.
		questionsPanel.removeAllViews();
		for (int i = 0; i < howCookedQuestions.size(); i++) {
			final HowCookedQuestions hcq = howCookedQuestions.get(i);

			MyTextView txtQuestion = new MyTextView(this);
			txtQuestion.setId((i + 1) * QUESTION_FACTOR);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			txtQuestion.setLayoutParams(layoutParams);
			txtQuestion.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
			txtQuestion.setText(hcq.getQuestion());
			txtQuestion.setTextColor(getResources().getColor(R.color.red_order));
			txtQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
			txtQuestion.setCustomFont(this, getString(R.string.font_helvetica_light));
			questionsPanel.addView(txtQuestion);

			ImageView divider = new ImageView(this);
			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			divider.setLayoutParams(layoutParams1);
			divider.setImageResource(R.drawable.divider);
			questionsPanel.addView(divider);

			// Answers are stored as one '#'-joined string; each piece becomes a row, trimmed of
			// spaces.
			final String[] answers = hcq.getAnswers().split("#");
			for (int j = 0; j < answers.length; j++) {
				RelativeLayout answer = new RelativeLayout(this);
				answer.setId((i + 1) * QUESTION_FACTOR + (j + 1) * ANSWER_FACTOR);
				RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				answer.setLayoutParams(layoutParams2);
				answer.setBackgroundColor(getResources().getColor(R.color.white));

				ImageView checkmark = new ImageView(this);
				checkmark.setId((i + 1) * QUESTION_FACTOR + (j + 1) * ANSWER_FACTOR + j + 1);
				RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(dpToPx(12), dpToPx(10));
				layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutParams3.setMargins(0, 0, dpToPx(10), 0);
				checkmark.setLayoutParams(layoutParams3);
				checkmark.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkmark));

				// Each row's tag holds whether it is selected, and Confirm reads only these tags.
				// A stored choice that matches no index leaves every row unchecked.
				if (hcq.getChoice() == j) {
					checkmark.setVisibility(View.VISIBLE);
					answer.setTag(true);
				} else {
					checkmark.setVisibility(View.INVISIBLE);
					answer.setTag(false);
				}

				answer.addView(checkmark);

				MyTextView txtAnswer = new MyTextView(this);
				RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParams4.addRule(RelativeLayout.LEFT_OF, checkmark.getId());
				txtAnswer.setLayoutParams(layoutParams4);
				txtAnswer.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
				txtAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
				txtAnswer.setCustomFont(this, getString(R.string.font_helvetica_light));
				txtAnswer.setText(answers[j].trim());

				answer.addView(txtAnswer);

				// Select the tapped answer and clear the others of the same question
				answer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the row that is already selected changes nothing, so an answer
						// can be replaced but never cleared.
						if (!(Boolean) v.getTag()) {
							// Decodes the position from the row id: 20300 gives questionNo
							// 20300/10000-1 = 1 and currentAnswer (20300-20000)/100-1 = 2.
							int questionNo = (v.getId() / QUESTION_FACTOR) - 1;
							int currentAnswer = ((v.getId() - (QUESTION_FACTOR * (questionNo + 1))) / ANSWER_FACTOR) - 1;

							HowCookedQuestions hcq = howCookedQuestions.get(questionNo);
							int numAnswer = hcq.getAnswers().split("#").length;
							// Walks every row of the same question, checking the tapped one and
							// clearing the rest, so at most one answer per question is selected.
							for (int i = 0; i < numAnswer; i++) {
								RelativeLayout answer = (RelativeLayout) findViewById((questionNo + 1) * QUESTION_FACTOR + (i + 1) * ANSWER_FACTOR);
								ImageView checkmark = (ImageView) findViewById((questionNo + 1) * QUESTION_FACTOR + (i + 1) * ANSWER_FACTOR + i + 1);

								if (i == currentAnswer) {
									checkmark.setVisibility(View.VISIBLE);
									answer.setTag(true);
								} else {
									checkmark.setVisibility(View.INVISIBLE);
									answer.setTag(false);
								}
							}
						}
					}
				});

				questionsPanel.addView(answer);

				// Puts dividers only between answers; the divider after the last answer is added
				// once below the loop.
				if (j < answers.length - 1) {
					ImageView divider1 = new ImageView(this);
					RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					layoutParams5.setMargins(0, 0, 0, dpToPx(10));
					divider1.setLayoutParams(layoutParams5);
					divider1.setImageResource(R.drawable.divider);
					questionsPanel.addView(divider1);
				}
			}

			ImageView divider1 = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			divider1.setLayoutParams(lp);
			divider1.setImageResource(R.drawable.divider);
			questionsPanel.addView(divider1);

			// Questions flagged 1 get a free-text leave-out row, whose field id is
			// (i+1)*10000+i+1.
			if (hcq.getIsLeaveOut() == 1) {
				LinearLayout leaveOut = new LinearLayout(this);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				leaveOut.setLayoutParams(lp1);
				leaveOut.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
				leaveOut.setOrientation(LinearLayout.HORIZONTAL);

				MyTextView txtLeaveOut = new MyTextView(this);
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(dpToPx(80), LayoutParams.WRAP_CONTENT);
				lp2.gravity = Gravity.CENTER_VERTICAL;
				txtLeaveOut.setSingleLine(true);
				txtLeaveOut.setEllipsize(TextUtils.TruncateAt.END);
				txtLeaveOut.setLayoutParams(lp2);
				txtLeaveOut.setText(getString(R.string.LeaveOut));
				txtLeaveOut.setTextColor(getResources().getColor(R.color.red_order));
				txtLeaveOut.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
				leaveOut.addView(txtLeaveOut);

				MyEditText etLeaveOut = new MyEditText(this);
				etLeaveOut.setId((i + 1) * QUESTION_FACTOR + i + 1);
				LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(35));
				lp3.gravity = Gravity.CENTER_VERTICAL;
				lp3.setMargins(dpToPx(5), 0, 0, 0);
				etLeaveOut.setLayoutParams(lp3);
				etLeaveOut.setSingleLine(true);
				etLeaveOut.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
				etLeaveOut.setEllipsize(TextUtils.TruncateAt.END);
				etLeaveOut.setPadding(dpToPx(10), 0, dpToPx(10), 0);
				etLeaveOut.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_dash));
				etLeaveOut.setGravity(Gravity.CENTER_VERTICAL);
				etLeaveOut.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
				etLeaveOut.setCustomFont(this, getString(R.string.font_helvetica_light));

				// Fills in leave-out text that was saved before.
				if (!hcq.getLeaveOut().equals("")) {
					etLeaveOut.setText(hcq.getLeaveOut());
				}

				leaveOut.addView(etLeaveOut);
				questionsPanel.addView(leaveOut);

				ImageView divider2 = new ImageView(this);
				LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				divider2.setLayoutParams(lp4);
				divider2.setImageResource(R.drawable.divider);
				questionsPanel.addView(divider2);
			}

			// Adds no divider after the last question, so the Confirm button follows directly.
			if (i < howCookedQuestions.size() - 1) {
				ImageView divider2 = new ImageView(this);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				divider2.setLayoutParams(lp1);
				divider2.setImageResource(R.drawable.divider);
				questionsPanel.addView(divider2);
			}
		}

		// Confirm is built in code and added last, so it is created again with each item.
		MyButton btnConfirm = new MyButton(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(120), dpToPx(45));
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.setMargins(0, dpToPx(15), 0, dpToPx(10));
		btnConfirm.setLayoutParams(lp);
		btnConfirm.setBackgroundDrawable(null);
		btnConfirm.setText(getString(R.string.Confirm));
		btnConfirm.setSingleLine(true);
		btnConfirm.setEllipsize(TextUtils.TruncateAt.END);
		btnConfirm.setTextColor(getResources().getColor(R.color.red_order));
		btnConfirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
		btnConfirm.setCustomFont(this, getString(R.string.font_helvetica_light));
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isContinue becomes false only when a question has no selected answer.
				boolean isContinue = true;
				for (int i = 0; i < howCookedQuestions.size(); i++) {
					int choice = -1;
					String leaveOut = "";

					HowCookedQuestions hcq = howCookedQuestions.get(i);
					int numAnswers = hcq.getAnswers().split("#").length;
					// If several rows were tagged the last one would win, but the row listener
					// keeps at most one.
					for (int j = 0; j < numAnswers; j++) {
						RelativeLayout answer = (RelativeLayout) findViewById(((i + 1) * QUESTION_FACTOR) + ((j + 1) * ANSWER_FACTOR));
						if ((Boolean) answer.getTag()) {
							choice = j;
						}
					}

					// Stops at the first unanswered question. Questions before it have already
					// been written, which is why a later pass updates rows instead of inserting
					// them.
					if (choice == -1) {
						isContinue = false;
						Toast.makeText(HowCookedActivity.this, getString(R.string.PleaseSelectOption), Toast.LENGTH_SHORT).show();
						break;
					}

					if (hcq.getIsLeaveOut() == 1) {
						EditText etLeaveOut = (EditText) findViewById(((i + 1) * QUESTION_FACTOR) + i + 1);
						leaveOut = etLeaveOut.getText().toString().trim();
					}

					DbAdapter.getInstance(HowCookedActivity.this).open();
					ArrayList<HowCookedQuestions> questionRows;
					// Editing works only on the rows already stamped with editTime.
					if (getIntent().getBooleanExtra("isEdit", false)) {
						questionRows = DbAdapter.getInstance(HowCookedActivity.this).getHowCookedQuestionsByQuestionId(hcq.getQuestionId(), editTime);
					} else {
						// Rows this addition already saved (a confirm stopped by a later blank question, or Back)
						// are updated, not inserted again
						questionRows = DbAdapter.getInstance(HowCookedActivity.this).getHowCookedQuestionsByQuestionId(hcq.getQuestionId(), editTime);
						// When this addition has no rows yet, the question's rows are fetched
						// without the stamp and copied below.
						if (questionRows.size() == 0) {
							questionRows = DbAdapter.getInstance(HowCookedActivity.this).getHowCookedQuestionsByQuestionId(hcq.getQuestionId());
						}
					}

					for (int j = 0; j < questionRows.size(); j++) {
						HowCookedQuestions hcq1 = questionRows.get(j);

						hcq1.setChoice(choice);
						hcq1.setLeaveOut(leaveOut);

						// Updates rows already stamped with this editTime; any other row is given
						// the new stamp and inserted.
						if (getIntent().getBooleanExtra("isEdit", false) || hcq1.getEditTime().equals(editTime)) {
							DbAdapter.getInstance(HowCookedActivity.this).updateChoiceForHowCookedQuestion(hcq1);
						} else {
							hcq1.setEditTime(editTime);

							DbAdapter.getInstance(HowCookedActivity.this).insertHowCookedQuestion(hcq1);
						}
					}

					DbAdapter.getInstance(HowCookedActivity.this).close();
				}

				if (isContinue) {
					// Once every question is saved, moves to the next item, or closes the screen
					// after the last one.
					if (currentItem < menuItemIds.split("#").length - 1) {
						currentItem++;
						createView();
					} else if (currentItem == menuItemIds.split("#").length - 1) {
						finish();
					}
				}
			}
		});
		questionsPanel.addView(btnConfirm);
	}
}
