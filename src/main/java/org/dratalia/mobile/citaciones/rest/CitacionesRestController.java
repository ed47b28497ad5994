/*
 * An empty class marked deprecated; it declares no members.
 */
package org.dratalia.mobile.citaciones.rest;

@Deprecated
public class CitacionesRestController {
}
