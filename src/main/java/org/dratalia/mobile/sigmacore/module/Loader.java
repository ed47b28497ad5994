/*
 * Lookup contract for modules, by numeric id or string key, plus the full lists of modules and
 * services.
 */
package org.dratalia.mobile.sigmacore.module;

import java.util.List;

import org.dratalia.mobile.sigmacore.integration.Module;
import org.dratalia.mobile.sigmacore.model.ident.Servicio;

public interface Loader {

  Module findModuleById(int id);

  Module findModuleByKey(String key);

  List<Module> getModules();

  List<Servicio> getServices();

}
