/*
 * Declares an empty deprecated class with no members.
 */
package org.dratalia.mobile.pizarra.rest;

@Deprecated
public class PizarraRestController{
}
