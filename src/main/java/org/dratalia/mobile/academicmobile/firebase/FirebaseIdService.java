package org.dratalia.mobile.academicmobile.firebase;

import com.google.firebase.iid.FirebaseInstanceIdService;

import org.dratalia.mobile.academicmobile.utils.UtilAcademic;

public class FirebaseIdService extends FirebaseInstanceIdService {

	private final static String TAG = "FirebaseIdService";
	/**
	 * Reads the debug feature flag with index 4 once, when the service instance is created.
	 */
	final boolean trace = UtilAcademic.Debug.isDebugFeatureEnabled(4);

	@Override
	public void onTokenRefresh() {
	}

}
