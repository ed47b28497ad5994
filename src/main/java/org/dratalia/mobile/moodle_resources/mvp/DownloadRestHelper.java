package org.dratalia.mobile.moodle_resources.mvp;

import org.dratalia.mobile.moodle_resources.ProgressResponseBody;
import org.dratalia.mobile.moodle_resources.model.ResourceFile;
import org.dratalia.mobile.sigmacore.rest.v2.RestBase;

/**
 * Manejador de llamados para la descarga de los archivos
 * desde el servidor.
 */
@Deprecated
public class DownloadRestHelper extends RestBase {

    /**
     * Passes null to the base class, so nothing is configured for real calls.
     */
    protected DownloadRestHelper() {
        super(null);
    }

    /**
     * Implemented by whoever tracks a download, to supply the listener for bytes received and to
     * say which file is being fetched.
     */
    public interface ProgressDelegate{
        ProgressResponseBody.ProgressListener getProgressListener();
        void setCurrentDownload(ResourceFile file);
    }
}
