/*
 * Shows a list of string pairs in a RecyclerView, writing the first and second value of each pair
 * into two TextViews found by id in a single row layout.
 */
package org.dratalia.mobile.sigmacore.tools;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class PairAdapter
    extends RecyclerView.Adapter<PairAdapter.ViewHolder> {
  private final int firstTextId;
  private final int layoutRes;
  private List<Pair<String, String>> values;
  private final int secondTextId;

  public static class ViewHolder
      extends RecyclerView.ViewHolder {
    final TextView firstText;
    final TextView secondText;

    /**
     * The view lookups run once per holder; both ids must exist in the row layout, since
     * onBindViewHolder writes to both views without checks.
     */
    ViewHolder(View itemView, int firstId, int secondId) {
      super(itemView);
      firstText = itemView.findViewById(firstId);
      secondText = itemView.findViewById(secondId);
    }
  }

  public PairAdapter(@LayoutRes int rowLayoutRes, @IdRes int firstTextViewId, @IdRes int secondTextViewId) {
    this.layoutRes = rowLayoutRes;
    this.firstTextId = firstTextViewId;
    this.secondTextId = secondTextViewId;
  }

  @Override
  public int getItemCount() {
    // A null list counts as zero rows, so the adapter can be attached before setValues is called.
    return values == null ? 0 : values.size();
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    // Only reached with a non-null list, because getItemCount reports zero rows until values is
    // set.
    Pair<String, String> pair = values.get(position);
    holder.firstText.setText(pair.first);
    holder.secondText.setText(pair.second);
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(parent.getContext())
        .inflate(layoutRes, parent, false),
        firstTextId, secondTextId);

  }

  public void setValues(List<Pair<String, String>> values) {
    // The count is read before the list is replaced; for example 3 old rows and 5 new ones report
    // removal of 0 to 3 and insertion of 0 to 5.
    int shown = getItemCount();
    this.values = values;
    // The rows shown so far are reported removed and the new ones inserted, so the list can be
    // set again over existing rows. A null list throws here.
    notifyItemRangeRemoved(0, shown);
    notifyItemRangeInserted(0, values.size());
  }
}
