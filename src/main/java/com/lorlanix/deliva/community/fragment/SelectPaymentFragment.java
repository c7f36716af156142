/*
 * Lists payment methods for the user to choose from, in one of two modes chosen by the
 * isPurchasingCredit argument. When buying credit, the list is a fixed card entry followed by the
 * database's credit-purchase methods; otherwise it is the database's payment methods. A tap stores
 * the chosen id in the AppInstance singleton, in a separate slot for each mode, and refreshes the
 * adapter, which also receives the mode flag. Done clears the activity's reference to this
 * fragment and goes back.
 */
package com.lorlanix.deliva.community.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.database.DbAdapter;
import com.lorlanix.deliva.community.model.PaymentMethod;
import com.lorlanix.deliva.community.utilities.ListViewUtility;
import com.lorlanix.deliva.community.viewadapter.PaymentMethodAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectPaymentFragment extends Fragment implements View.OnClickListener {
	
	private TextView txtTitle;
	private Button btnDone;
	private ListView listPayments;
	/**
	 * Set from the arguments in onCreateView and read again in the item click listener to choose
	 * which AppInstance slot to update.
	 */
	private boolean isPurchasingCredit;
	
	private static final String EXTRA_IS_PURCHASING_CREDIT = "isPurchasingCredit"; 

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {        
        View v = inflater.inflate(R.layout.select_payment_tab, container, false);
        
        txtTitle = (TextView) v.findViewById(R.id.txt_title);
        btnDone = (Button) v.findViewById(R.id.btn_done);
        listPayments = (ListView) v.findViewById(R.id.list_payments);
        
        txtTitle.setText(getString(R.string.paymentType));
        
        isPurchasingCredit = getArguments().getBoolean(EXTRA_IS_PURCHASING_CREDIT);
                
        // The database is opened once around both branches and closed once after them.
        DbAdapter.getInstance(getActivity()).open();
        List<PaymentMethod> objects;
        if(!isPurchasingCredit)
        	objects = DbAdapter.getInstance(getActivity()).getListPaymentMethods();
        else {    
        	objects = new ArrayList<>();
        	// In credit mode the card entry, with id "cc", always comes first, ahead of the stored
        	// methods.
        	objects.add(new PaymentMethod("cc", "Visa / Mastercard"));
        	objects.addAll(DbAdapter.getInstance(getActivity()).getListPMForPurchusingCredit());
        }        
        DbAdapter.getInstance(getActivity()).close();
        
        PaymentMethodAdapter adapter = new PaymentMethodAdapter(getActivity(), R.layout.payment_method_item, objects, isPurchasingCredit);
        listPayments.setAdapter(adapter);
        
        // Called after setAdapter, so the items it works from are already in place.
        ListViewUtility.setListViewHeightBasedOnChildren(listPayments);
        
        btnDone.setVisibility(View.VISIBLE);
        btnDone.setOnClickListener(this);
        
        listPayments.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PaymentMethod pm = (PaymentMethod) parent.getAdapter().getItem(position);
				if(isPurchasingCredit) {
					// The adapter is refreshed only when the id actually changes; tapping the
					// selected method again does nothing.
					if(!pm.getId().equals(AppInstance.getInstance().getPurchasingCreditPM())) {
						AppInstance.getInstance().setPurchasingCreditPM(pm.getId());
						((PaymentMethodAdapter)parent.getAdapter()).notifyDataSetChanged();
					}
				} else {
					if(!pm.getId().equals(AppInstance.getInstance().getSelectedPaymentMethod())) {
						AppInstance.getInstance().setSelectedPaymentMethod(pm.getId());
						((PaymentMethodAdapter)parent.getAdapter()).notifyDataSetChanged();
					}
				}
			}
		});
        
		return v;
	}
	
	public static SelectPaymentFragment newInstance(boolean isPurchasingCredit) {
		SelectPaymentFragment f = new SelectPaymentFragment();
		
		Bundle extras = new Bundle();
		extras.putBoolean(EXTRA_IS_PURCHASING_CREDIT, isPurchasingCredit);
		f.setArguments(extras);
		
		return f;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_done:
			((TabFragmentActivity) getActivity()).selectPaymentFragment = null;
			getActivity().onBackPressed();
			break;
		}
	}
	
	public void handleBackEvent() {
		
	}

 }
