/*
 * Declares an empty class, marked deprecated, with no members or behaviour.
 */
package org.dratalia.mobile.samov;

@Deprecated
public class SamovRestHelper
{

}
