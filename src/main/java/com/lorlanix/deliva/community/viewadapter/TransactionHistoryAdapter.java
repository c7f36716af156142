/*
 * Renders each transaction history entry as a list row showing a signed, colored amount and a
 * month-and-day label taken from an ISO 8601 timestamp. getView reuses recycled rows through a
 * holder stored in the row's tag, then fills it from the same list given to the superclass.
 * getCount, getItem and getItemId read that stored list directly, so positions stay aligned with
 * what getView shows.
 */
package com.lorlanix.deliva.community.viewadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.model.TransactionHistory;
import com.lorlanix.deliva.community.utilities.CurrencyUtility;
import com.lorlanix.deliva.community.utilities.DateTimeUtilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class TransactionHistoryAdapter extends ArrayAdapter<TransactionHistory>
{
	private Context context;
	private List<TransactionHistory> objects;
	private int resource;

	public TransactionHistoryAdapter(Context context, int resource, List<TransactionHistory> objects)
	{
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		TransactionHolder holder;
		// Only a freshly inflated row looks up its text views; a recycled row already carries its
		// holder in the tag.
		if (v == null)
		{
			LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflate.inflate(resource, parent, false);
			holder = new TransactionHolder();
			holder.txtDate = (TextView) v.findViewById(R.id.txt_date);
			holder.txtBalance = (TextView) v.findViewById(R.id.txt_credits_balance);
			v.setTag(holder);
		} else
			holder = (TransactionHolder) v.getTag();

		TransactionHistory object = objects.get(position);
		Calendar date = getDateFromISODate(object.getDate());
		double debit = object.getDebit();
		double credit = object.getCredit();
		// Debit takes precedence when both are positive: debit 5 and credit 3 shows "-" plus the
		// formatted 5 in red. When neither is above zero the row shows "0" in black.
		if (debit > 0)
		{
			holder.txtBalance.setText("-" + CurrencyUtility.formatCurrencyWithNoSymbol(debit));
			holder.txtBalance.setTextColor(context.getResources().getColor(R.color.red_order));
		}
		else if (credit > 0)
		{
			holder.txtBalance.setText("+" + CurrencyUtility.formatCurrencyWithNoSymbol(credit));
			holder.txtBalance.setTextColor(context.getResources().getColor(R.color.green_new_price_offer));
		}
		else
		{
			holder.txtBalance.setText("0");
			holder.txtBalance.setTextColor(context.getResources().getColor(android.R.color.black));
		}
		
		// When parsing fails the date text is left untouched, so a recycled row keeps the date of
		// the item it showed before.
		if (date != null)
		{	
			// Calendar.MONTH is zero-based, and it is passed to convertMonthToString as is.
			String time = DateTimeUtilities.convertMonthToString(date.get(Calendar.MONTH)) +
					" " + date.get(Calendar.DAY_OF_MONTH);
			holder.txtDate.setText(time);
		}

		return v;
	}

	@SuppressLint("SimpleDateFormat")
	private Calendar getDateFromISODate(String dateString)
	{
		// The pattern needs milliseconds and a trailing Z, which is matched as a literal, so the
		// time is read in the device's default zone. Any other shape throws ParseException and the
		// method returns null.
		String ISO8601DATEFORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"; // this is ISO 8601
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(ISO8601DATEFORMAT);
		try
		{
			calendar.setTime(sdf.parse(dateString));
		} catch (ParseException e)
		{
			e.printStackTrace();
			return null;
		}
		return calendar;
	}

	@Override
	public int getCount()
	{
		return objects.size();
	}

	@Override
	public TransactionHistory getItem(int position)
	{
		return objects.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * Caches the two text views of a row so rebinding skips findViewById.
	 */
	static class TransactionHolder
	{
		TextView txtDate;
		TextView txtBalance;
	}
}
