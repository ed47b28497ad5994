/*
 * Declares an empty class with no fields, methods or behavior.
 */
package org.dratalia.mobile.academicmobile.login.controllers;

public class LoginViewController {
}
