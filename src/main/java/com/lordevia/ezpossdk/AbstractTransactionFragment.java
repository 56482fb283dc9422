package com.lordevia.ezpossdk;

import android.app.Activity;
import android.app.Fragment;

/**
 *  This class is a Parent for Fragments, used in Transaction Activity. Inner interface has
 *  neccesary methods to be implemented.
 *
 */
public class AbstractTransactionFragment extends Fragment {

	/**
	 * The host activity must implement this interface, or attaching the fragment fails.
	 */
	public interface Interaction {

		void onAbortTransactionButtonClicked();
	}

	private Interaction interaction;

	public Interaction getInteractionActivity() {
		return interaction;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host activity does not implement Interaction, attaching fails with an
			// exception that names the activity.
			this.interaction = (Interaction) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement " +
					"AbstractTransactionFragment.Interaction");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach, so getInteractionActivity returns null until the fragment is attached
		// again.
		this.interaction = null;
	}


}
