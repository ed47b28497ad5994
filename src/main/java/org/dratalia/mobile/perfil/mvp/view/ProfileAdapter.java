/*
 * Feeds a RecyclerView with a profile card at position 0 followed by one row per ProfileItem, so
 * list position p maps to data index p - 1. The view type is the row's layout resource, which lets
 * onCreateViewHolder inflate it directly and then pick a header, detail or card holder. Text typed
 * into a detail row's EditText flows from that holder's TextWatcher into onItemValueChanged, which
 * updates the item's value, modified and error flags in place and then reports the item through
 * ModificationCallback. The card's name, description and photo path are set separately through
 * setUserData.
 */
package org.dratalia.mobile.perfil.mvp.view;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.dratalia.mobile.perfil.R;
import org.dratalia.mobile.perfil.UtilProfile;
import org.dratalia.mobile.perfil.mvp.model.ProfileItem;

class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Layout ids double as view types, so each must be distinct and getHolderInstance must handle
     * every one.
     */
    private static final int VIEW_TYPE_PROFILE_CARD = R.layout.row_profile_card;
    private static final int VIEW_TYPE_HEADER = R.layout.row_profile_header;
    private static final int VIEW_TYPE_DETAIL = R.layout.row_profile_detail;

    /**
     * Edits are written into these same item objects, so the list passed to setData sees them.
     */
    private List<ProfileItem> data;

    private String username;
    private String profilesDescription;
    private String photoPath;

    private ModificationCallback modificationCallback;

    void setUserData(String username, String profilesDescription, String photoPath){
        this.username = username;
        this.profilesDescription = profilesDescription;
        this.photoPath = photoPath;
        // Only the card at position 0 depends on these fields, so only that row is rebound.
        notifyItemChanged(0);
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0)
            return VIEW_TYPE_PROFILE_CARD;
        // Offset by one because position 0 is the card; e.g. position 3 reads data.get(2).
        final ProfileItem item = data.get(position - 1);
        return item.isHeader() ? VIEW_TYPE_HEADER : VIEW_TYPE_DETAIL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View row = inflater.inflate(viewType, parent, false);
        return getHolderInstance(row, viewType);
    }

    private RecyclerView.ViewHolder getHolderInstance(View row, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType == VIEW_TYPE_DETAIL){
            holder = new DetailViewHolder(row, this);
        } else if(viewType == VIEW_TYPE_HEADER) {
            holder = new HeaderViewHolder(row);
        } else if(viewType == VIEW_TYPE_PROFILE_CARD) {
            holder = new UserCardViewHolder(row);
        } else {
            // Reached only if a view type other than the three layouts above is requested.
            throw new IllegalArgumentException("Unknown view type " + viewType);
        }
        return holder;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if(type == VIEW_TYPE_PROFILE_CARD){
            bindUserData((UserCardViewHolder) holder);
        } else {
            final ProfileItem item = data.get(position - 1);
            if(type == VIEW_TYPE_HEADER){
                bind((HeaderViewHolder) holder, item);
            } else { // VIEW_TYPE_DETAIL
                bind((DetailViewHolder) holder, item);
            }
        }
    }

    private void bind(HeaderViewHolder holder, ProfileItem item){
        holder.headerText.setText(item.getNombre());
    }

    private void bind(DetailViewHolder holder, final ProfileItem item){
        holder.description.setText(item.getNombre());
        // setText fires the holder's TextWatcher, which calls onItemValueChanged with the text
        // just set.
        holder.data.setText(item.getValor());
        // Captured for the click listener so that a tap anywhere on the row focuses the value
        // field.
        final TextView value = holder.data;

        holder.optionalIcon.setImageDrawable(
                UtilProfile.getIconDrawableForType(item, holder.itemView.getContext())
        );

        final int colorRes = item.isEditable()
                ? R.color.colorAccent
                : R.color.material_text;

        holder.data.setTextColor(ContextCompat.getColor(
                holder.itemView.getContext(), colorRes));

        // Disabling the field keeps non-editable values from being typed over; the colour and the
        // editable mark give the same cue visually.
        holder.data.setEnabled(item.isEditable());

        holder.editableMark.setVisibility(item.isEditable()
                ? View.VISIBLE
                : View.INVISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                value.requestFocus();
            }
        });

        holder.errorMark.setVisibility(item.isContieneErrores() ? View.VISIBLE : View.INVISIBLE);

        holder.data.setInputType(UtilProfile.getInputType(item.getTipo()));

        // Brings modificado in line with the value now shown, comparing it with the baseline.
        item.setModificado(!item.getOriginalValue().equals(item.getValor()));
    }

    /**
     * Stores the typed value and refreshes both flags: modified when it differs from the baseline,
     * and in error only when the item is editable and UtilProfile rejects the value for its type,
     * so read-only items are never flagged.
     */
    private void actualizarEstadoCampo(String valor, ProfileItem item){
        item.setValor(valor);
        item.setModificado(!item.getOriginalValue().equals(item.getValor()));
        item.setContieneErrores(item.isEditable()
                && !UtilProfile.validarEntradaPerfil(
                item.getTipo(),
                item.getValor()));
    }

    private void bindUserData(UserCardViewHolder holder){
        holder.userName.setText(username);
        holder.profilesDesc.setText(profilesDescription);
        // Loads the photo from a local file path; while it loads, or if the file can't be read,
        // the default picture is shown.
        Picasso.with(holder.itemView.getContext())
                .load("file://" + photoPath)
                .placeholder(R.drawable.foto_dafault)
                .noFade()
                .error(R.drawable.foto_dafault)
                .into(holder.profilePic);
    }

    @Override
    public int getItemCount() {
        // Always at least one row for the card, e.g. three items give four rows and a null list
        // gives just the card.
        return data != null ? data.size() + 1 : 1;
    }

    public void setData(List<ProfileItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * The item is looked up by the holder's current adapter position because the watcher is
     * attached once, when the holder is created, and the holder is reused for other items.
     */
    private void onItemValueChanged(DetailViewHolder holder, String newVal){


        final ProfileItem item = data.get(holder.getAdapterPosition() - 1);

        // Non-editable items, and text equal to the stored value such as the setText done while
        // binding, skip the update; the callback below still fires either way.
        final boolean changed = item.isEditable()
                && !item.getValor().equals(newVal);

        if(changed){
            actualizarEstadoCampo(newVal, item);
            final boolean mustShowError = item.isContieneErrores();
            // The error mark is changed on a later pass of the view's message queue rather than
            // inside the text-change callback; mustShowError is read first so the posted code uses
            // the state computed now.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    holder.errorMark.setVisibility(mustShowError ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }

        if(modificationCallback != null){
            modificationCallback.itemChanged(item);
        }

    }

    void setModificationCallback(ModificationCallback modificationCallback) {
        this.modificationCallback = modificationCallback;
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder{

        final TextView headerText;

        HeaderViewHolder(View itemView) {
            super(itemView);
            // The header layout's root must itself be a TextView for this cast to hold.
            headerText = (TextView) itemView;
        }
    }

    private static class DetailViewHolder extends RecyclerView.ViewHolder{

        final ImageView optionalIcon;
        final View editableMark;
        final TextView description;
        final EditText data;
        final View errorMark;

        /**
         * Adapter reference the watcher uses to hand text changes back; the holder is static, so
         * this field is its only link to the adapter.
         */
        final ProfileAdapter callback;

        DetailViewHolder(View itemView, ProfileAdapter callback) {
            super(itemView);
            optionalIcon = itemView.findViewById(R.id.optional_icon);
            editableMark = itemView.findViewById(R.id.editable);
            description = itemView.findViewById(R.id.detail_desc);
            data = itemView.findViewById(R.id.detail_data);
            errorMark = itemView.findViewById(R.id.errorMark);
            this.callback = callback;

            data.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    callback.onItemValueChanged(DetailViewHolder.this, s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    private static class UserCardViewHolder extends RecyclerView.ViewHolder{

        final ImageView profilePic;
        final TextView userName;
        final TextView profilesDesc;

        UserCardViewHolder(View itemView) {
            super(itemView);
            profilePic = itemView.findViewById(R.id.profile_photo);
            userName = itemView.findViewById(R.id.profile_fullname);
            profilesDesc = itemView.findViewById(R.id.profile_profiles);
        }
    }

    /**
     * Implemented by the host to learn of each reported item after its flags have been updated.
     */
    interface ModificationCallback {
        void itemChanged(ProfileItem item);
    }
}
