/*
 * Hands this build's flags, application ID, build type, flavor and version code to the shared core
 * in a static block, which runs before any instance exists.
 */
package org.dratalia.mobile.academicmobile.application;

import org.dratalia.mobile.academicmobile.BuildConfig;
import org.dratalia.mobile.sigmacore.application.SigmaApplication;
import org.dratalia.mobile.sigmacore.integration.BuildHelper;

/**
 * System wide entry point
 */
public class AcademicApplication extends SigmaApplication {

	static {
		BuildHelper.setup(
				BuildConfig.USER_PICKER,
				BuildConfig.APPLICATION_ID,
				BuildConfig.BUILD_TYPE,
				BuildConfig.FLAVOR,
				BuildConfig.VERSION_CODE,
				"6.1.3");
	}
}
