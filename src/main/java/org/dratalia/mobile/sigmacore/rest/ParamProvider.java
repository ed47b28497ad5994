/*
 * Supplies the map of default parameters; DefaultParamProvider is one implementation.
 */
package org.dratalia.mobile.sigmacore.rest;

import java.util.Map;

public interface ParamProvider {

	Map<String, String> getDefaults();

}
