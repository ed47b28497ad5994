/*
 * Groups the event types used with the resources service. These are an empty cancel-download
 * marker, error and success events built on the core server event types (the success event typed
 * to MoodleResResponse), and a download progress event.
 */
package org.dratalia.mobile.moodle_resources.mvp;

import org.dratalia.mobile.moodle_resources.model.MoodleResResponse;
import org.dratalia.mobile.moodle_resources.model.ResourceFile;
import org.dratalia.mobile.sigmacore.rest.ServerErrorEvent;
import org.dratalia.mobile.sigmacore.rest.ServerSuccessEvent;

/**
 * Clase que define todos los Eventos disponibles
 * para la comunicación con el servicio de recursos.
 */
public class ServerEvents {
	public static class CancelDownloadEvent {}

	public static class MoodleResourcesErrorEvent extends
			ServerErrorEvent {

	}

	public static class MoodleResourcesSuccessEvent extends
			ServerSuccessEvent<MoodleResResponse> {

	}

    /**
     * A progress snapshot for one file, giving bytesRead so far out of contentLength, with done as
     * a completion flag. All fields are final, so none can be reassigned after construction.
     */
    public static class ResourceDownloadEvent {
        public final ResourceFile currentFile;
        public final long bytesRead;
        public final long contentLength;
        public final boolean done;

        public ResourceDownloadEvent(ResourceFile currentFile, long bytesRead, long contentLength, boolean done) {
            this.currentFile = currentFile;
            this.bytesRead = bytesRead;
            this.contentLength = contentLength;
            this.done = done;
        }

        @Override
        public String toString() {
            return "ResourceDownloadEvent{" +
                    "currentFile=" + currentFile +
                    ", bytesRead=" + bytesRead +
                    ", contentLength=" + contentLength +
                    ", done=" + done +
                    '}';
        }
    }
}
