/*
 * Shows a single text field for editing the delivery phone, the delivery message or the order
 * name, chosen by the boolean arguments that newInstance stores. onCreateView fills in the current
 * value and opens the keyboard. onResume and onPause hide and restore the cart button by local
 * broadcast. The host activity calls handleBackEvent, which saves a changed value into AppInstance
 * and leaves the screen.
 */
package com.lorlanix.deliva.community.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.MyActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;

public class ChangeConfirmationInfoFragment extends Fragment {
	
	private EditText etValue;
	private Button btnMyOrder;
	private TextView txtTitle;
	private boolean isTel;
	private boolean isMessage;
	private boolean isOrderName;
	/**
	 * Holds the value shown on entry; handleBackEvent compares the trimmed edit against it to
	 * decide whether to save.
	 */
	private String oldValue = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.change_edit_text_tab, container, false);		
		
		txtTitle = (TextView) v.findViewById(R.id.txt_title);
		btnMyOrder = (Button) v.findViewById(R.id.btn_my_orders);
		btnMyOrder.setVisibility(View.GONE);
		
		etValue = (EditText) v.findViewById(R.id.txt_edit_text);
		
		isTel = getArguments().getBoolean("isTel");
		isMessage = getArguments().getBoolean("isMessage"); 
		isOrderName = getArguments().getBoolean("isOrderName");
		
		// When more than one flag is true, the phone comes first, then the message, then the order
		// name; when no flag is true, no title or value is set.
		if (isTel) {
			txtTitle.setText(getResources().getString(R.string.EnterPhone));
			oldValue = getArguments().getString("tel");
			if (!oldValue.equals("")) {
				etValue.setText(oldValue);
			}			
		} else if (isMessage) {
			txtTitle.setText(getResources().getString(R.string.EnterMessage));
			oldValue = getArguments().getString("message");
			if (!oldValue.equals("")) {
				etValue.setText(oldValue);
			}			
		} else if (isOrderName) {
			txtTitle.setText(getResources().getString(R.string.OrderName));
			oldValue = getArguments().getString("orderName");
			if (!oldValue.equals("")) {
				etValue.setText(oldValue);
			}
		}
		
		etValue.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is explicitly hidden, even though the user
		// did not tap the field.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);	
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The cart button stays hidden while this screen is in the foreground and is shown again
		// in onPause.
		MyActivity.sendLocalBroadcast(getActivity(),
				"MESSAGE_RECEIVED_ACTION", "setVisibilityCartBtn", "false");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MyActivity.sendLocalBroadcast(getActivity(),
				"MESSAGE_RECEIVED_ACTION", "setVisibilityCartBtn", "true");
	}
	
	public static ChangeConfirmationInfoFragment newInstance(boolean isTel, boolean isMessage, boolean isOrderName, String tel, String message, String orderName) {
		ChangeConfirmationInfoFragment f = new ChangeConfirmationInfoFragment();
		
		Bundle args = new Bundle();
		args.putBoolean("isTel", isTel);
		args.putBoolean("isMessage", isMessage);
		args.putBoolean("isOrderName", isOrderName);
		// Only the string for a true flag is stored, and onCreateView reads just the key for the
		// flag it picked.
		if (isTel) {
			args.putString("tel", tel);
		}
		
		if (isMessage) {
			args.putString("message", message);
		}
		
		if (isOrderName) {
			args.putString("orderName", orderName);
		}
		f.setArguments(args);
		
		return f;
	}
	
	public void handleBackEvent() {
		String newValue = etValue.getText().toString().trim();
		// Trimming means a value that differs only by surrounding spaces is not saved; for
		// example, old "123" and typed " 123 " count as unchanged.
		if (!newValue.equals(oldValue)) {
			if (isTel) {
				AppInstance.getInstance().setDeliveryPhone(newValue);
			} else if (isMessage) {
				AppInstance.getInstance().setDeliveryMessage(newValue);
			} else if (isOrderName) {
				AppInstance.getInstance().setOrderName(newValue);
			}
		}
		((TabFragmentActivity) getActivity()).changeConfirmationInfoFragment = null;
		((TabFragmentActivity) getActivity()).curTab = "";
		getActivity().onBackPressed();
	}
}
