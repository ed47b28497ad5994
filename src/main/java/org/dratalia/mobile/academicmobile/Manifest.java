/*
 * Declares the C2D_MESSAGE permission name as a string constant.
 */
package org.dratalia.mobile.academicmobile;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.sigma.mobile.target.uab.permission.C2D_MESSAGE";
  }
}
