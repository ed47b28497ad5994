package org.dratalia.mobile.moodle_resources.mvp;

/**
 * Controlador rest obsoleto del servicio de recursos de Moodle;
 * ya no declara llamados.
 */
@Deprecated
public class MoodleResRestController {
}
