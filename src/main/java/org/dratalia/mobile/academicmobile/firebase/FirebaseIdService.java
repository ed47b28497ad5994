package org.dratalia.mobile.academicmobile.firebase;

import com.google.firebase.iid.FirebaseInstanceIdService;

import org.dratalia.mobile.academicmobile.utils.UtilAcademic;

public class FirebaseIdService extends FirebaseInstanceIdService {

	private final static String TAG = "FirebaseIdService";
	/**
	 * Reads the tracing debug feature flag once, when the service instance is created.
	 */
	final boolean trace = UtilAcademic.Debug.isDebugFeatureEnabled(UtilAcademic.Debug.DEBUG_FEATURE_TRACING);

	@Override
	public void onTokenRefresh() {
	}

}
