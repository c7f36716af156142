/*
 * Base for tab container fragments that hold a stack of screens in their child fragment manager.
 * replaceFragment swaps in a screen with slide animations, tags it by class name and can put it on
 * the back stack. popFragment undoes one step and reports whether it did. onResume finds screens
 * by those class-name tags and drops the orders and up-sell screens when AppInstance's resume flag
 * is set.
 */
package com.lorlanix.deliva.community.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.lorlanix.deliva.community.AppInstance;
import com.lorlanix.deliva.community.R;

public class MyBaseFragment extends Fragment {
	
	public void replaceFragment(int layoutId, Fragment fragment, boolean addToBackStack){
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
    	// The tag is the simple class name, so onResume's lookups by "MyOrdersFragment" and
    	// "UpSellFragment" stop matching if those classes are renamed.
    	String tag = fragment.getClass().getSimpleName();
    	if (addToBackStack) {
    		ft.addToBackStack(fragment.getClass().getSimpleName());
    	}
	    // The pairs are enter and exit for the forward replace, then enter and exit for going
	    // back. They must be set before replace for it to use them.
	    ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
	    ft.replace(layoutId, fragment, tag);
    	ft.commit();
    	// Runs the commit at once, so the new fragment is attached when this method returns.
    	getChildFragmentManager().executePendingTransactions();
	}
	
	public boolean popFragment(){
		boolean isPop = false;
		Log.e("Deliva", "Pop fragment: " + getChildFragmentManager().getBackStackEntryCount());
		// With an empty back stack nothing is popped and false is returned, so the caller knows no
		// step was undone.
		if (getChildFragmentManager().getBackStackEntryCount() > 0){
		    isPop = true;
		    // popBackStack is asynchronous, so the top fragment is still present when true is
		    // returned.
		    getChildFragmentManager().popBackStack();
		}
		return isPop;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// When returning to the current tab, drop visible order and up-sell screens
		if (AppInstance.getInstance().isResumeCurrentTab()) {
			Fragment f = getChildFragmentManager().findFragmentByTag("MyOrdersFragment");
			// Only acts while the orders screen is actually showing.
			if (f instanceof MyOrdersFragment && f.isVisible()) {
				FragmentManager manager = getChildFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.remove(f);
				
				// Pops one back stack entry for each screen removed. The up-sell screen is checked
				// here too, so both entries go when it sits under the orders screen.
				manager.popBackStack();
				
				f = getChildFragmentManager().findFragmentByTag("UpSellFragment");
				if (f instanceof UpSellFragment) {
					transaction.remove(f);
					manager.popBackStack();
				}
				
				transaction.commit();
			}
				
			// Covers the up-sell screen when it is showing without the orders screen on top.
			f = getChildFragmentManager().findFragmentByTag("UpSellFragment");
			if (f instanceof UpSellFragment && f.isVisible()) {
				FragmentManager manager = getChildFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.remove(f);
				transaction.commit();
				manager.popBackStack();
			}
			
			// Clearing the flag makes this cleanup run once for each time the flag is set.
			AppInstance.getInstance().setResumeCurrentTab(false);
		}
	}

}
