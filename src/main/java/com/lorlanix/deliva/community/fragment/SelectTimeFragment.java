/*
 * Lets the user choose a delivery time: as soon as possible, or a specific time today or tomorrow.
 * Two image buttons and any change on the time picker toggle isSpecificTime, while txtAtTime holds
 * the time text shown. The minute spinner is limited to 15-minute steps, the year field of the
 * date picker is hidden, and dates other than today or tomorrow are reset to today.
 * handleBackEvent stores "asap", or the time followed by month and day, in AppInstance, and
 * onCreateView reads that value back to restore the screen. onResume and onPause broadcast to hide
 * the cart button while this screen is showing and show it again afterwards.
 */
package com.lorlanix.deliva.community.fragment;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.MyActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.utilities.DateTimeUtilities;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

public class SelectTimeFragment extends Fragment implements View.OnClickListener, DatePicker.OnDateChangedListener {
	private TextView txtTitle;
	private Button btnMyOrder;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private ImageButton btnCheck;
	private ImageButton btnUncheck;
	private TextView txtAtTime;
	
	/**
	 * False means "asap"; true means the time in txtAtTime and the picker's date are used.
	 */
	private boolean isSpecificTime = false;
	
	/**
	 * Step size in minutes; 60 / 15 gives the four spinner entries.
	 */
	private static final int TIME_PICKER_INTERVAL = 15;
	
	@SuppressLint("SimpleDateFormat")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {        
        View v = inflater.inflate(R.layout.select_time_tab, container, false);
        
        txtTitle = (TextView) v.findViewById(R.id.txt_title);
        btnMyOrder = (Button) v.findViewById(R.id.btn_my_orders);
        btnMyOrder.setVisibility(View.GONE);
        btnCheck = (ImageButton) v.findViewById(R.id.btn_check);
        btnUncheck = (ImageButton) v.findViewById(R.id.btn_uncheck);
        txtAtTime = (TextView) v.findViewById(R.id.txt_at_time);
        datePicker = (DatePicker) v.findViewById(R.id.date_picker);
        timePicker = (TimePicker) v.findViewById(R.id.time_picker);
        
        txtTitle.setText(getString(R.string.SelectTime));
        
        btnCheck.setOnClickListener(this);
        btnUncheck.setOnClickListener(this);
        
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hour, int min) {
				// the minute value is an index into 15-minute steps
				int minute = min * TIME_PICKER_INTERVAL;
				if(minute > 59) minute -= 60;
				String ampm = "AM";
				// Hours 12 to 23 are PM; hour 14 prints as 14 - 12 = 2 PM, while hour 12 keeps 12
				// and hour 0 prints as 0 AM.
				if(hour > 11) ampm = "PM";
				String time = "";
				if(hour > 11 && hour != 12) {
					time = DateTimeUtilities.addPrefix(hour - 12) + ":" + DateTimeUtilities.addPrefix(minute) + " " + ampm;
				}
				else time = DateTimeUtilities.addPrefix(hour) + ":" + DateTimeUtilities.addPrefix(minute) + " " + ampm;
				// Moving the time picker selects the specific-time option, which clears the asap
				// one.
				btnUncheck.setBackgroundDrawable(getResources().getDrawable(R.drawable.check));
				btnCheck.setBackgroundDrawable(getResources().getDrawable(R.drawable.uncheck));
				txtAtTime.setText(time);
				isSpecificTime = true;
			}
			
		});
        	    
		    // hide the year field of the date picker through reflection
		    try {
		        // Only fields named mYearPicker or mYearSpinner are hidden; if the picker has
		        // neither, nothing is hidden and no error is raised.
		        Field[] fields = datePicker.getClass().getDeclaredFields();
		        for (Field field : fields) {
		            if(field.getName().equals("mYearPicker") || field.getName().equals("mYearSpinner")) {
		            	field.setAccessible(true);
		            	Object yearPicker = field.get(datePicker);
		            	((View) yearPicker).setVisibility(View.GONE);
		            }
		        }
		    } catch (SecurityException e) {
		        e.printStackTrace();
		    } catch (IllegalArgumentException e) {
		        e.printStackTrace();
		    } catch (IllegalAccessException e) {
		        e.printStackTrace();
		    }	    	
		    
		    // The minute spinner offers the steps as indexes 0-3, shown as 00, 15, 30 and 45.
		    NumberPicker minutePicker = (NumberPicker) timePicker.findViewById(
		    		Resources.getSystem().getIdentifier("minute", "id", "android"));
		    String[] minutes = new String[60 / TIME_PICKER_INTERVAL];
		    for(int i = 0; i < minutes.length; i++) minutes[i] = DateTimeUtilities.addPrefix(i * TIME_PICKER_INTERVAL);
		    // With four entries the spinner values run from 0 to 3, which the time listener
		    // multiplies by 15.
		    minutePicker.setMinValue(0);
		    minutePicker.setMaxValue(minutes.length - 1);
		    minutePicker.setDisplayedValues(minutes);
		    
		    // Blocking descendant focus keeps the pickers' inner fields from taking focus, so
		    // values change by scrolling rather than typing.
		    timePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			datePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		    
		    Calendar c = Calendar.getInstance();
		    // Starts at today's date and registers this fragment, so every date change goes
		    // through onDateChanged.
		    datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), this);
		        
	    
		    String type = AppInstance.getInstance().getDeliveryTime();
		    if(type.equals("asap")){
		    	btnCheck.setBackgroundDrawable(getResources().getDrawable(R.drawable.check));
				btnUncheck.setBackgroundDrawable(getResources().getDrawable(R.drawable.uncheck));
				// Calendar.HOUR gives the 12-hour value 0 to 11, and AM_PM 0 means AM.
				String hour = DateTimeUtilities.addPrefix(c.get(Calendar.HOUR));
				String min = DateTimeUtilities.addPrefix(c.get(Calendar.MINUTE));
				String ampm = "PM";
				if(c.get(Calendar.AM_PM) == 0)
					ampm = "AM";
				
				txtAtTime.setText(hour + ":" + min + " " + ampm);
		    } else {
		    	btnUncheck.setBackgroundDrawable(getResources().getDrawable(R.drawable.check));
				btnCheck.setBackgroundDrawable(getResources().getDrawable(R.drawable.uncheck));
				// The stored value starts with the time, so cutting after the first 'M' keeps just
				// the time with its AM or PM.
				String time = type.substring(0, type.indexOf("M") + 1);
				txtAtTime.setText(time);
				isSpecificTime = true;
		    }
        return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The cart button stays hidden while this screen is in front, and onPause shows it again.
		MyActivity.sendLocalBroadcast(getActivity(), "MESSAGE_RECEIVED_ACTION", "setVisibilityCartBtn", "false");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MyActivity.sendLocalBroadcast(getActivity(), "MESSAGE_RECEIVED_ACTION", "setVisibilityCartBtn", "true");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_check:
			// Each button acts only when it changes the state, so tapping the already-selected
			// option does nothing.
			if(isSpecificTime) {
				btnCheck.setBackgroundDrawable(getResources().getDrawable(R.drawable.check));
				btnUncheck.setBackgroundDrawable(getResources().getDrawable(R.drawable.uncheck));
				isSpecificTime = false;
			}
			break;
		case R.id.btn_uncheck:
			if(!isSpecificTime) {
				btnCheck.setBackgroundDrawable(getResources().getDrawable(R.drawable.uncheck));
				btnUncheck.setBackgroundDrawable(getResources().getDrawable(R.drawable.check));
				isSpecificTime = true;
			}
			break;
		}
	}
	
	public void handleBackEvent() {
		String deliveryTime = null;
		if(!isSpecificTime) {
			deliveryTime = "asap";
		} else
			deliveryTime = txtAtTime.getText().toString() + " " + DateTimeUtilities.convertMonthToString(datePicker.getMonth()) + " " 
					+ DateTimeUtilities.addPrefix(datePicker.getDayOfMonth());
		AppInstance.getInstance().setDeliveryTime(deliveryTime);
		((TabFragmentActivity) getActivity()).selectTimeFragment = null;
		((TabFragmentActivity) getActivity()).curTab = "";
		getActivity().onBackPressed();
	}

	// only today or tomorrow may be picked; anything else resets to today
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Date date = Calendar.getInstance().getTime();
		int currentDay = date.getDate();
		int currentMonth = date.getMonth();
		int currentYear = date.getYear();
		
		// Adding a day lets Date roll over, so on the 31st of a month the next day is the 1st of
		// the following month.
		date.setDate(date.getDate() + 1);
		int nextDay = date.getDate();
		int nextMonth = date.getMonth();
		if((dayOfMonth != currentDay || monthOfYear != currentMonth) && (dayOfMonth != nextDay || monthOfYear != nextMonth)){
			Calendar c = Calendar.getInstance();
		    // Re-initialising with today also re-registers this listener, so the next change is
		    // checked again.
		    datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), this);
		}
	}
}
