/*
 * Defines the EventBus event types for downloading and updating the extended profile. Only the
 * download success event carries data: setting its response converts it into a ProfileItem list
 * and builds a map from id to item for the controller to read. The two error events and the update
 * success event add no members to their base classes.
 */
package org.dratalia.mobile.perfil.mvp.controller;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dratalia.mobile.perfil.UtilProfile;
import org.dratalia.mobile.perfil.mvp.model.ProfileItem;
import org.dratalia.mobile.perfil.mvp.model.server.PerfilCompletoResponse;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;
import org.dratalia.mobile.sigmacore.rest.ServerErrorEvent;
import org.dratalia.mobile.sigmacore.rest.ServerSuccessEvent;

/**
 * Clase padre que contiene las clases que definen los eventos que se pueden generar con la
 * descarga de información desde el servidor
 */

public class ServerEvents {

        public static class GetProfileSuccessEvent extends ServerSuccessEvent<PerfilCompletoResponse> {
                /**
                 * Package-private so the controller in this package reads them directly.
                 */
                List<ProfileItem> values;
                Map<String, ProfileItem> index;

                @Override
                public void setData(PerfilCompletoResponse data) {
                        super.setData(data);
                        values = UtilProfile.parseResponse(data);

                        // The map is always created, so it is empty rather than null when parsing
                        // returns no list; when ids repeat, the later item wins.
                        index = new HashMap<>();
                        if (values != null) {
                                for (ProfileItem item : values) {
                                        index.put(item.getId(), item);
                                }
                        }


                }

        }

        public static class GetProfileErrorEvent extends ServerErrorEvent {

        }

        public static class UpdateProfileSuccessEvent extends ServerSuccessEvent<SigdroidResponse> {

        }

        public static class UpdateProfileErrorEvent extends ServerErrorEvent {

        }
}
