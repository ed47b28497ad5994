/*
 * Stand-in for the ChipView library (stubs/): not served by any registry here. Only the members
 * the app calls.
 */
package com.plumillonforge.android.chipview;

/**
 * Told when the user taps a chip of a {@link ChipView}.
 */
public interface OnChipClickListener {
    void onChipClick(Chip chip);
}
