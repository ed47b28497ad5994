package org.dratalia.mobile.sigmacore.tools;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.dratalia.mobile.sigmacore.R;

/**
 * Base adapter class for adapters that display data by loading it in batches (infinite lists, for example)
 *
 */
public abstract class InfiniteScrollAdapter<ItemType, ViewHolderType extends RecyclerView.ViewHolder>
    extends RecyclerView.Adapter<ViewHolderType> {
  /**
   * Interface to be implemented by classes that want to be notified when more data is needed for the adapter
   */
  public interface DataLoader {
    /**
     * Method to be notified when more data must be loaded to the adapter
     */
    void loadMore();
  }

  /**
   * The layout resource id also serves as the view type, so getViewType must return ids that
   * differ from this one.
   */
  private static final int loaderLayout = R.layout.sigma_core_loader_row;
  static class LoaderViewHolder extends RecyclerView.ViewHolder {
    public LoaderViewHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * Method to be implemented for binding the given data element to the {@code viewHolder}
   *
   * @param viewHolder the {@link #getViewHolder(int, View)} instance for this element
   * @param position the current element position
   * @param data the {@code data} element corresponding to the current position
   */
  protected abstract void bind(ViewHolderType viewHolder, int position, ItemType data);

  /**
   * Method to be implemented for initializing a {@link android.support.v7.widget.RecyclerView.ViewHolder}
   * for the provided {@code layoutResource} and {@code itemView}
   */
  protected abstract ViewHolderType getViewHolder(int layoutResource, View itemView);

  /**
   * Method to be implemented, returning the <b>int</b> ID resource file to be used
   * for each {@link #data} element, provided by index and data value
   */
  @LayoutRes
  protected abstract int getViewType(int position, ItemType item);

  private final int prefetchDistance;
  private final DataLoader dataLoader;
  private boolean loaderEnabled;

  /**
   * Data to be used on the adapter
   */
  protected List<ItemType> data;


  public InfiniteScrollAdapter(DataLoader dataLoader, int prefetchDistance) {
    this.prefetchDistance = prefetchDistance;
    this.dataLoader = dataLoader;
  }

  @Override
  public int getItemCount() {
    int count = data == null ? 0 : data.size();
    // The loader takes one extra slot after the data, for example 10 items plus the loader gives
    // 11.
    return loaderEnabled ? ++count : count;
  }

  @Override
  public int getItemViewType(int position) {
    if (isLoaderPlaceholder(position)) {
      return loaderLayout;
    }
    else if (data == null)
      throw new NullPointerException("data may not be null");
    return getViewType(position, data.get(position));
  }

  /**
   * Indicates if the adapter is showing a loader placeholder.
   *
   * @return {@code true} if the loader is enabled
   * @see #setLoaderEnabled(boolean)
   */
  public boolean isLoaderEnabled() {
    return loaderEnabled;
  }
  /**
   * Indicates if the provided {@code position} would be showing a loader or data (depending on the check)
   *
   * @return {@code true} if the loader is enabled and is being shown in the current position
   */
  protected final boolean isLoaderPlaceholder(int position) {
    // With empty or null data the loader sits at position 0; otherwise it sits one past the last
    // item.
    return loaderEnabled && ((((null == data) || data.isEmpty()) && position == 0)
        || ((data != null) && position == data.size()));
  }

  @Override
  public void onBindViewHolder(ViewHolderType listHolder, int position) {
    if (getItemViewType(position) != loaderLayout) {
      bind(listHolder, position, data.get(position));
      // With 20 items and a distance of 5, binding any position past 15 asks for more. This can
      // fire on every such bind, so the loader must ignore requests made while a load is in
      // progress.
      if (dataLoader != null && position > (getItemCount() - prefetchDistance))
        dataLoader.loadMore();
    }
  }

  @Override
  public ViewHolderType onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
    // The cast is unchecked: ViewHolderType must accept a LoaderViewHolder, or callers that cast
    // it fail.
    return viewType == loaderLayout ?
        (ViewHolderType) new LoaderViewHolder(itemView)
        : getViewHolder(viewType, itemView);
  }

  /**
   * Makes the adapter start or stop showing the loader.
   */
  public void setLoaderEnabled(boolean loaderEnabled) {
    // The notify call happens only on a real change, so a repeated call does not rebind the whole
    // list.
    if (loaderEnabled != this.loaderEnabled) {
      this.loaderEnabled = loaderEnabled;
      notifyDataSetChanged();
    }
  }
}
