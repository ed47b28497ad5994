package org.dratalia.mobile.home.rest;

/**
 * Deprecated placeholder with no members.
 */
@Deprecated
public class HomeRestController {
}
