/*
 * Stand-in for the ChipView library (stubs/): not served by any registry here. Only the members
 * the app calls.
 */
package com.plumillonforge.android.chipview;

/**
 * One item shown as a chip by {@link ChipView}.
 */
public interface Chip {
    /**
     * @return the text shown on the chip
     */
    String getText();
}
