/*
 * Helpers for the profile screen. They map a field's type code to an icon, a keyboard input type
 * and a validation rule. They flatten the server's profile blocks into one list of headers and
 * fields ordered by block weight, and they join the descriptions of the application's profiles.
 * Type codes are trimmed and compared case-sensitively, and unknown codes fall back to no icon,
 * plain text input and no validation.
 */
package org.dratalia.mobile.perfil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import org.dratalia.mobile.perfil.mvp.model.ProfileItem;
import org.dratalia.mobile.perfil.mvp.model.server.PerfilBloque;
import org.dratalia.mobile.perfil.mvp.model.server.PerfilCampo;
import org.dratalia.mobile.perfil.mvp.model.server.PerfilCompletoResponse;
import org.dratalia.mobile.sigmacore.model.ident.Perfil;
import org.dratalia.mobile.sigmacore.sql.UserHelper;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;

public class UtilProfile {

  /**
   * Returns 0 for a null or unrecognised type, including "NUMERICO", which has an input type but
   * no icon.
   */
  @DrawableRes
  public static int getIconResForType(ProfileItem item) {
    @DrawableRes int result = 0;
    if (item.getTipo() != null) {
      switch (item.getTipo().trim()) {
        case "DIRECCION":
          result = R.drawable.ic_home_black_24dp;
          break;
        case "PAIS":
          result = R.drawable.ic_public_black_24dp;
          break;
        case "FECHA":
          result = R.drawable.ic_date_range_black_24dp;
          break;
        case "CORREOELEC":
          result = R.drawable.ic_mail_outline_black_24dp;
          break;
        case "TELEFONO":
          result = R.drawable.ic_phone_android_black_24dp;
          break;
      }
    }
    return result;
  }

  /**
   * Returns null whenever no icon resource is mapped.
   */
  @Nullable
  public static Drawable getIconDrawableForType(ProfileItem item, Context context) {
    @DrawableRes int icon = getIconResForType(item);
    Drawable drawable = null;
    if (icon != 0) {
      drawable = ContextCompat.getDrawable(context, icon);
    }
    return drawable;
  }

  /**
   * Plain text without suggestions is the default for null or unknown types.
   */
  public static int getInputType(String profileItemType) {
    int result = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
    if (profileItemType != null) {
      switch (profileItemType.trim()) {
        case "FECHA":
          result = InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE;
          break;
        case "DIRECCION":
          result = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS;
          break;
        case "TELEFONO":
          result = InputType.TYPE_CLASS_PHONE;
          break;
        case "CORREOELEC":
          result = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
          break;
        case "NUMERICO":
          result = InputType.TYPE_CLASS_NUMBER;
          break;
      }
    }
    return result;
  }

  /**
   * Returns null when the response has no blocks. Otherwise each block contributes a header item
   * followed by one item per field. For example, a block of weight 2 with fields A and B and a
   * block of weight 1 with field C give: header 1, C, header 2, A, B.
   */
  public static List<ProfileItem> parseResponse(PerfilCompletoResponse response) {
    List<ProfileItem> result;
    if (response.getBloques() == null) {
      result = null;
    } else {
      List<ProfileItem> perfilItems = new ArrayList<>(20);
      List<PerfilBloque> perfilBloques;
      {
          perfilBloques = new ArrayList<>(response.getBloques().values());
          ordenarBloques(perfilBloques);
      }
      for (PerfilBloque block : perfilBloques) {
          ProfileItem header = new ProfileItem();
          header.setHeader(true);
          header.setNombre(block.getNombre());
          perfilItems.add(header);
          for (PerfilCampo campo : block.getCampos()) {
              ProfileItem item = new ProfileItem();
              item.setHeader(false);
              item.setNombre(campo.getNombre());
              item.setId(campo.getId());
              item.setEditable(campo.isEditable());
              item.setTipo(campo.getTipo());
              item.setValor(campo.getValor());
              // Keeps the value as received alongside the editable one.
              item.setOriginalValue(item.getValor());
              perfilItems.add(item);
          }
      }
      result = perfilItems;
    }
    return result;
  }

  /**
   * Sorts in place by ascending weight. The sort is stable, so blocks of equal weight keep the
   * order in which the map returned its values.
   */
  static void ordenarBloques(List<PerfilBloque> perfilBloques) {
      Collections.sort(perfilBloques, new Comparator<PerfilBloque>() {
        @Override
        public int compare(PerfilBloque bloque1, PerfilBloque bloque2) {
          return bloque1.getPeso() - bloque2.getPeso();
        }
      });
  }

  /**
   * Joins the profile descriptions with ", ", for example "A, B". Returns an empty string when the
   * profile list is null or empty.
   */
  public static String getProfilesDescription(Context context) {
    List<Perfil> services = UserHelper.getApplicationServices(context);
    if (services == null || services.isEmpty()) {
      return "";
    } else {
        return UtilFormat.collectionToString(", ", services, ProducerHolder.INSTANCE);
    }
  }

    /**
     * Accepts any value when the type is null, empty, or not one of the three checked codes.
     */
    public static boolean validarEntradaPerfil(String type, String valueToTest) {
      if (type != null && !type.isEmpty()) {
        switch (type.trim()) {
          case "TELEFONO":
            return Patterns.PHONE.matcher(valueToTest).matches();
          case "CORREOELEC":
            return Patterns.EMAIL_ADDRESS.matcher(valueToTest).matches();
          case "NUMERICO":
            // Matches one or more ASCII digits and nothing else, so "007" passes while "", "-1"
            // and "1.5" fail.
            return PatternHolder.INSTANCE.matcher(valueToTest).matches();
          default:
            return true;
        }
      } else {
        return true;
      }
    }

    /**
     * The pattern is compiled when this holder class is first used, not when UtilProfile loads.
     */
    private static class PatternHolder {
      private static final Pattern INSTANCE = Pattern.compile("^[0-9]\\d*$");
    }

    /**
     * Turns each profile into its description for the join in getProfilesDescription. Like the
     * pattern holder, it is created on first use.
     */
    private static class ProducerHolder {
      private static final UtilFormat.StringProducer<Perfil> INSTANCE = new UtilFormat.StringProducer<Perfil>() {
          @Override
          public @NonNull String produceFrom(Perfil input) {
          return input.getDescripcionPerfil();
        }
      };
  }

}
