/*
 * Shows a conversation's comments in a RecyclerView and picks a row layout for each one from two
 * facts: whether the sender is the current user, and whether the comment continues a run by the
 * same sender within a minute. setData swaps in the list and records the last position that should
 * appear without an insert animation. onBindViewHolder then fills in the dates, sender name and
 * colour, linkified text, conversation-type icon and bubble tint, and slides in rows past that
 * mark. Comments sent by the current user get a long-press context menu, and its edit and delete
 * items are passed to the Callback given to setMenuCallback.
 */
package org.dratalia.mobile.pizarra.conversacion.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.dratalia.mobile.pizarra.R;
import org.dratalia.mobile.pizarra.entity.Comentario;
import org.dratalia.mobile.pizarra.entity.Conversacion;
import org.dratalia.mobile.pizarra.utils.UtilPizarra;
import org.dratalia.mobile.sigmacore.model.ident.User;
import org.dratalia.mobile.sigmacore.sql.UserHelper;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;

/**
 * Adaptador que se encarga de pintar la lista de comentarios.
 * Usa varios tipos de vista para mostrar comentarios, según el comentario
 * sea propio o ajeno, siendo 'propio' el comentario cuyo remitente es el usuario actual.
 */
public class MensajesAdapter extends RecyclerView.Adapter<MensajesAdapter.ViewHolder> implements View
		.OnCreateContextMenuListener {
	/**
	 * The largest gap in milliseconds (one minute) between two comments from the same sender for
	 * the later one to get a continuation layout.
	 */
	private static final long SENDER_THRESHOLD = 60000L;

	private static final String TAG = MensajesAdapter.class.getSimpleName();

	/**
	 * Each view type is a layout resource id, and onCreateViewHolder inflates it as given, so a
	 * new type needs only a constant here and a branch in getItemViewType.
	 */
	private static final int VIEW_TYPE_FIRST = R.layout.row_primer_comentario;

	private static final int VIEW_TYPE_FIRST_OWN = R.layout.row_grupo_p_mensaje_propio;

	private static final int VIEW_TYPE_NEXT_OWN = R.layout.row_grupo_n_mensaje_propio;

	private static final int VIEW_TYPE_FIRST_OTHER = R.layout.row_grupo_p_mensaje_ajeno;

	private static final int VIEW_TYPE_NEXT_OTHER = R.layout.row_grupo_n_mensaje_ajeno;

	private final Context mContext;

	/**
	 * The current user's id from UserHelper, compared with each comment's sender id to tell own
	 * comments from others.
	 */
	private final String                ownId;
	private final Animation             insertOwn;
	private final Animation             insertOther;
	private final Drawable              infoIcon;
	private final Drawable              warnIcon;
	/**
	 * The palette read from sender_colors; each sender's name is coloured by hashing their id into
	 * it.
	 */
	private final int[]                 colors;
	private final int                   normalPadding;
	private final int                   extraPadding;
	private final int                   lastPadding;
	private final int                   ownColor;
	private final int                   otherColor;
	/**
	 * Held as passed to setData and null until then, which getItemCount reports as an empty list.
	 */
	private       List<Comentario>      data;
	/**
	 * The highest position that needs no insert animation; binding a row beyond it animates that
	 * row and moves the mark up, so each new row animates once.
	 */
	private       int                   lastNonAnimationPosition;
	private       String                tipoConversacion;
	private       MensajesAdapter.Callback mMenuCallback;

	public MensajesAdapter(final Context context) {
		mContext = context;

		final User user = UserHelper.getUser(mContext);

		ownId = user.getUserid();
		// Fails here at construction, since isOwnComment would otherwise class every comment as
		// someone else's.
		if (ownId == null) {
			throw new IllegalStateException("User id may not be null");
		}

		// Wrapping and mutating gives this adapter its own drawable, so the tint does not change
		// the shared resource used elsewhere.
		infoIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_info_black_24dp)).mutate();
		DrawableCompat.setTint(infoIcon, ContextCompat.getColor(context, R.color.md_blue_800));

		warnIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_warning_black_24dp)).mutate();
		DrawableCompat.setTint(warnIcon, ContextCompat.getColor(context, R.color.md_amber_800));

		// Any entry that is not a colour falls back to black, and the typed array is recycled once
		// its values are copied.
		final TypedArray ta = context.getResources().obtainTypedArray(R.array.sender_colors);
		final int defaultColor = ContextCompat.getColor(context, R.color.md_black_1000);
		final int numColors = ta.length();
		colors = new int[numColors];
		for (int i = 0; i < numColors; i++) {
			colors[i] = ta.getColor(i, defaultColor);
		}
		ta.recycle();

		normalPadding = (int) mContext.getResources().getDimension(R.dimen.row_message_normal);
		extraPadding = (int) mContext.getResources().getDimension(R.dimen.row_message_extra);
		lastPadding = (int) mContext.getResources().getDimension(R.dimen.row_message_last);

		final int primaryDark = ContextCompat.getColor(mContext, R.color.colorAccent);
		final int primaryColor = ContextCompat.getColor(mContext, R.color.colorPrimary);

		ownColor = ContextCompat.getColor(mContext, R.color.md_grey_100);
		// Uses the primary colour at about 7% opacity: 255 × 0.07 = 17.85, which rounds to alpha
		// 18.
		otherColor =
				Color.argb(Math.round(255 * .07f), Color.red(primaryColor), Color.green(primaryColor),
						Color.blue(primaryColor));

		insertOwn = AnimationUtils.loadAnimation(mContext, R.anim.right_in);
		insertOther = AnimationUtils.loadAnimation(mContext, R.anim.left_in);

		// Stable ids come from each comment's primary key, so keys must be unique within the list.
		setHasStableIds(true);
	}

	@Override
	public long getItemId(final int position) {
		return data.get(position).getPrimaryKey();
	}

	/**
	 * A continuation needs the same non-null sender id as the row above and a creation time less
	 * than the threshold later. For example, if sender A posts at 0 and again at 30000 ms, the
	 * second comment is a continuation; at 60000 ms it is not, since the test is strictly less. A
	 * first-comment flag overrides every other case.
	 */
	@Override
	public int getItemViewType(final int position) {
		final Comentario comentario = data.get(position);
		final Comentario previousItem = position > 0 ? data.get(position - 1) : null;
		final String previous = previousItem != null ? previousItem.getIdRemitente() : null;
		final boolean sameAsPrevious = comentario.getIdRemitente() != null &&
				comentario.getIdRemitente().equals(previous) &&
				comentario.getFechaAlta() - previousItem.getFechaAlta() < SENDER_THRESHOLD;
		final boolean isOwnComment = isOwnComment(comentario);

		return comentario.isPrimerComentario() ? VIEW_TYPE_FIRST :
				isOwnComment && sameAsPrevious ? VIEW_TYPE_NEXT_OWN :
						isOwnComment ? VIEW_TYPE_FIRST_OWN :
								sameAsPrevious ? VIEW_TYPE_NEXT_OTHER : VIEW_TYPE_FIRST_OTHER;
	}

	private boolean isOwnComment(final Comentario comentario) {
		return comentario != null &&
				comentario.getIdRemitente() != null &&
				comentario.getIdRemitente().equals(ownId);
	}

	/**
	 * Example: replacing a 10-item list with 12 items gives previousSize 10, diff 2 and a mark of
	 * 12 − 2 − 1 = 9, so only positions 10 and 11 animate. From an empty or one-item list the mark
	 * is newSize − 1, so the initial load does not animate. previousSize is read through the old
	 * reference, so passing the same list object again after adding to it gives diff 0 and nothing
	 * animates.
	 */
	public void setData(final List<Comentario> data, final String tipoConversacion) {
		final int previousSize = getItemCount();
		this.data = data;
		final int newSize = getItemCount();
		final int diff = newSize - previousSize;
		this.tipoConversacion = tipoConversacion;
		if (previousSize <= 1) {
			lastNonAnimationPosition = newSize - 1;
		} else {
			lastNonAnimationPosition = newSize - diff - 1;
		}
		// Every row is rebound; stable ids let the RecyclerView keep matching views to comments.
		notifyDataSetChanged();
	}

	@Override
	public MensajesAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		final View row = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
		return new ViewHolder(row);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		// The tag lets onCreateContextMenu get back from the long-pressed view to its holder and
		// position.
		holder.itemView.setTag(holder);
		final Comentario item = data.get(position);
		final Comentario nextItem = position + 1 < data.size() - 1 ? data.get(position + 1) : null;

		setupMargins(holder, position, false);
		setupDates(holder, item, nextItem);
		setupRemitente(holder, item, false);
		setupOnClick(holder, item);

		// Texts are stored with Java-style escapes and are unescaped both here and in the menu
		// header; links are added only when the result is not null.
		final String text = StringEscapeUtils.unescapeJava(item.getTexto());
		holder.text.setText(text);
		if (text != null) {
			Linkify.addLinks(holder.text, Linkify.ALL);
		}

		// The icon view is null in layouts that lack it. Any conversation type other than
		// information, compared ignoring case, shows the warning icon.
		if (holder.convType != null) {
			holder.convType.setImageDrawable(Conversacion.TIPO_CONVERSACION_INFORMACION.equalsIgnoreCase(tipoConversacion) ? infoIcon :
					warnIcon);
		}

		// The tint goes onto each holder's own mutated background, so recolouring one row does not
		// spread to rows that share the drawable.
		final boolean ownComment = isOwnComment(item);
		if (ownComment) {
			DrawableCompat.setTint(holder.text.getBackground(), ownColor);
		} else {
			DrawableCompat.setTint(holder.text.getBackground(), otherColor);
		}

		animate(holder.text, position, ownComment);
	}

	/**
	 * Scrolling back over earlier rows never animates them again, because their positions are at
	 * or below the mark.
	 */
	private void animate(final View toAnimate, final int position, final boolean own) {
		final boolean needsAnimation = position > lastNonAnimationPosition;

		if (needsAnimation) {
			lastNonAnimationPosition = position;
			toAnimate.startAnimation(own ? insertOwn : insertOther);
		}
	}

	/**
	 * A comment created today shows only its time, and older ones show the full date and time. The
	 * edit label follows the same rule, and a modification time of zero or less hides it.
	 */
	private void setupDates(final ViewHolder holder, final Comentario item, final Comentario next) {
		final Calendar today = Calendar.getInstance();
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(item.getFechaAlta());
		final Calendar edited = Calendar.getInstance();
		edited.setTimeInMillis(item.getFechaModificacion());

		final Calendar nextCal = next != null ? Calendar.getInstance() : null;
		if (nextCal != null) {
			nextCal.setTimeInMillis(next.getFechaAlta());
		}

		// La fecha se muestra siempre
		final boolean showDate = true;
		// Year and day of the year are compared, so only today shows just the time.
		final boolean isToday = today.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR);
		final boolean editedToday = edited.get(Calendar.YEAR) == today.get(Calendar.YEAR) && edited.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);

		holder.date.setVisibility(showDate ? View.VISIBLE : View.INVISIBLE);
		if (showDate) {
			holder.date.setText(isToday ?
					UtilFormat.toHHMM(mContext, item.getFechaAlta(), true) :
					UtilFormat.toDDMMYYYYHHMMString(item.getFechaAlta(), mContext, true));
		}

		if (item.getFechaModificacion() > 0) {
			holder.edited.setVisibility(View.VISIBLE);
			final String editedDate =
					editedToday
							? UtilFormat.toHHMM(mContext, item.getFechaModificacion(), true)
							: UtilFormat.toDDMMYYYYHHMMString(item.getFechaModificacion(), mContext, true);
			holder.edited.setText(mContext.getString(R.string.msg_edited, editedDate));
		} else {
			holder.edited.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the last row gets lastPadding as its bottom margin; other rows are set back to 0,
	 * because a recycled view may still carry it.
	 */
	private void setupMargins(final ViewHolder holder, final int position, final boolean sameAsPrevious) {
		final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
		final int bottom = position == data.size() - 1 ? lastPadding : 0;
		params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottom);
	}

	/**
	 * The menu is offered only on own comments. It is cleared for others because holders are
	 * reused across positions.
	 */
	private void setupOnClick(final ViewHolder holder, final Comentario item) {
		if (isOwnComment(item)) {
			holder.itemView.setLongClickable(true);
			holder.itemView.setOnCreateContextMenuListener(this);
		} else {
			holder.itemView.setLongClickable(false);
			holder.itemView.setOnCreateContextMenuListener(null);
		}
	}

	/**
	 * Rows whose layout has no sender view skip all of this. The role label is hidden for students
	 * and when sameAsPrevious is set.
	 */
	private void setupRemitente(final ViewHolder holder, final Comentario item, final boolean sameAsPrevious) {
		if (holder.remitente != null) {
			holder.remitente.setText(item.getNombreRemitente());
			if (item.getIdRemitente() != null) {
				// hashCode puede ser negativo: se normaliza el índice
				final int index = (item.getIdRemitente().hashCode() % colors.length + colors.length) % colors.length;
				holder.remitente.setTextColor(colors[index]);
			}

			if (holder.rolRemitente != null) {
				final boolean student = UtilPizarra.isStudent(item.getRolRemitente());
				if (sameAsPrevious || student) {
					holder.rolRemitente.setVisibility(View.GONE);
				} else {
					holder.rolRemitente.setVisibility(View.VISIBLE);
					holder.rolRemitente.setText(
							holder.itemView.getContext().getString(UtilFormat.getDescripcionPerfil(item.getRolRemitente())));
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu
			.ContextMenuInfo contextMenuInfo) {
		final MenuInflater inflater = new MenuInflater(view.getContext());
		inflater.inflate(R.menu.message_edition_menu, contextMenu);

		// The position is the holder's adapter position when the menu opens, and the comment is
		// captured then, so later clicks act on that same comment.
		final Comentario item = data.get(((ViewHolder) view.getTag()).getAdapterPosition());

		contextMenu.setHeaderTitle(
				view.getContext().getString(R.string.header_popup_message,
						StringEscapeUtils.unescapeJava(item.getTexto())));
		contextMenu.findItem(R.id.message_op_menu_edit)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(final MenuItem menuItem) {
						// mMenuCallback is used without a null check, so setMenuCallback must be
						// called before any menu item can be chosen.
						mMenuCallback.onItemEdit(item);
						return true;
					}
				});

		contextMenu.findItem(R.id.message_op_menu_delete)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(final MenuItem menuItem) {
						mMenuCallback.onItemDelete(item);
						return true;
					}
				});
	}

	public void setMenuCallback(final Callback menuCallback) {
		mMenuCallback = menuCallback;
	}

	/**
	 * Receives the comment picked from the long-press menu of one of the user's own comments.
	 */
	public interface Callback {
		void onItemEdit(Comentario comentario);

		void onItemDelete(Comentario comentario);
	}

	/**
	 * Un contenedor de vista para cada celda en la lista.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		private final View contentLayout;
		final TextView text;
		final TextView date;
		final TextView remitente;
		final TextView rolRemitente;
		final ImageView convType;
		final TextView edited;

		/**
		 * Finds each row view once; views a layout lacks are null. Every layout needs a text view
		 * with a background, because it is used here directly and is given its own mutable copy.
		 */
		public ViewHolder(final View itemView) {
			super(itemView);
			contentLayout = itemView.findViewById(R.id.card_content);
			text = itemView.findViewById(R.id.row_comentario_text);
			text.setBackground(DrawableCompat.wrap(text.getBackground().mutate()));
			date = itemView.findViewById(R.id.row_comentario_date);
			remitente = itemView.findViewById(R.id.row_mensajes_remitente);
			rolRemitente = itemView.findViewById(R.id.row_mensajes_rol_remitente);
			convType = itemView.findViewById(R.id.mensajes_primer_comentario_type);
			edited = itemView.findViewById(R.id.row_comentario_edit_date);
		}
	}
}
