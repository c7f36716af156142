package com.lorlanix.deliva.community.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.model.PaymentMethod;

import java.util.List;

/**
 * The Class PaymentMethodAdapter.
 */
public class PaymentMethodAdapter extends ArrayAdapter<PaymentMethod> {

	/** The context. */
	private Context context;

	/** The resource. */
	private int resource;

	/** The objects. */
	private List<PaymentMethod> objects;

	/** Is purchasing credit. */
	private boolean isPurchasingCredit;

	/**
	 * Instantiates a new payment method adapter.
	 * 
	 * @param context
	 *            the context
	 * @param resource
	 *            the resource
	 * @param objects
	 *            the objects
	 * @param isPurchasingCredit
	 *            whether the list is used for purchasing credit
	 */
	public PaymentMethodAdapter(Context context, int resource,
			List<PaymentMethod> objects, boolean isPurchasingCredit) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.objects = objects;
		this.isPurchasingCredit = isPurchasingCredit;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		PaymentHolder holder = null;

		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(resource, parent, false);

			holder = new PaymentHolder();
			holder.imgCheckmark = (ImageView) v
					.findViewById(R.id.img_checkmark);
			holder.txtPaymentName = (TextView) v
					.findViewById(R.id.txt_payment_name);

			v.setTag(holder);
		} else {
			holder = (PaymentHolder) v.getTag();
		}

		PaymentMethod pm = objects.get(position);
		// && binds tighter than ||, so this reads as (not purchasing credit and the id is the
		// selected payment method) or (purchasing credit and the id is the credit payment method).
		// The id must be non-null.
		if (!isPurchasingCredit
				&& pm.getId().equals(
						AppInstance.getInstance().getSelectedPaymentMethod())
				|| (isPurchasingCredit && pm
						.getId()
						.equals(AppInstance.getInstance()
								.getPurchasingCreditPM()))) {
			// Both branches set visibility, so a recycled row never keeps another row's checkmark.
			holder.imgCheckmark.setVisibility(View.VISIBLE);
		} else {
			holder.imgCheckmark.setVisibility(View.GONE);
		}

		
		// The method id is looked up as a string resource name. A result of 0 means there is no
		// such resource, and the method's own name is shown instead.
		if(context.getResources().getIdentifier(pm.getId(), "string", context.getPackageName())!=0){
			// This passes the resource id itself, so setText(int) shows the localized string.
			holder.txtPaymentName.setText(context
					.getResources()
					.getIdentifier(pm.getId(), "string", context.getPackageName()));
		}
		else{
			holder.txtPaymentName.setText(pm.getName());
		}
		

		return v;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public PaymentMethod getItem(int position) {
		return objects.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return objects.size();
	}

	/**
	 * The Class PaymentHolder.
	 */
	static class PaymentHolder {

		/** The img checkmark. */
		ImageView imgCheckmark;

		/** The txt payment name. */
		TextView txtPaymentName;

	}

}
