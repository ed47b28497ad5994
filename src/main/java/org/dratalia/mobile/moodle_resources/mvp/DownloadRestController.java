package org.dratalia.mobile.moodle_resources.mvp;

/**
 * Controlador rest obsoleto para la descarga de los recursos
 * de Moodle; ya no declara llamados.
 */
@Deprecated
public class DownloadRestController {
}
