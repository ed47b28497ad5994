/*
 * Downloads one resource file at a time into the local download directory, and reuses a local copy
 * unless the resource's date is newer than that file. A single OkHttp client, built once, wraps
 * every response body so that its progress reaches the delegate's listener. The delegate is told
 * which resource is current before each download. Results are posted as sticky EventBus events,
 * either here or through the enqueued callback. Only the latest call and its target file are kept,
 * so cancelling affects just the most recent download.
 */
package org.dratalia.mobile.moodle_resources.mvp.rest;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.dratalia.mobile.moodle_resources.FileCallback;
import org.dratalia.mobile.moodle_resources.ProgressResponseBody;
import org.dratalia.mobile.moodle_resources.UtilMoodleResources;
import org.dratalia.mobile.moodle_resources.model.ResourceFile;
import org.dratalia.mobile.sigmacore.integration.ConnectionConfig;
import org.dratalia.mobile.sigmacore.model.ident.User;
import org.dratalia.mobile.sigmacore.rest.v2.UtilRest;
import org.dratalia.mobile.sigmacore.sql.UserHelper;

/**
 * Descarga un solo recurso de la lista
 */
public class ResourcesDownloadHelper {

  private final Context context;
  private final ProgressDelegate progressDelegate;
  private OkHttpClient client;
  private ResourceFile resourceFile;
  private File downloadFile;
  private Call call;

  public ResourcesDownloadHelper(Context context, ProgressDelegate progressDelegate) {
    this.progressDelegate = progressDelegate;
    this.context = context;
    client = buildProgressClient(context, progressDelegate.getProgressListener());
  }

  /**
   * Adds an interceptor that replaces each response body with a progress-reporting one, so every
   * request made by this client reports to the same listener.
   */
  private static OkHttpClient buildProgressClient(Context context,
                                                  final ProgressResponseBody.ProgressListener listener) {
    final OkHttpClient.Builder okBuilder = UtilRest.getDefaultClientBuilder(context);
    Interceptor interceptor = new Interceptor() {
      @Override
      public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        return response.newBuilder()
            .body(new ProgressResponseBody(response.body(), listener))
            .build();
      }
    };
    okBuilder.addInterceptor(interceptor);
    return okBuilder.build();
  }

  public void cancel(ResourceFile resourceFile) {
    // Matches by UUID against the resource of the last download call; other resources are ignored.
    if (this.resourceFile != null && this.resourceFile.getUUID().equals(resourceFile.getUUID())) {
      cancelLast();
    }
  }

  public void cancelLast() {
    if (call != null) {
      call.cancel();
      call = null;
    }
    // Deletes the target of the enqueued download, then forgets it, so a second cancel does
    // nothing.
    if (downloadFile != null && downloadFile.exists()) {
      downloadFile.delete();
      downloadFile = null;
    }
  }

  /**
   * Returns true only when a network request was enqueued. A reused local copy or an unparsable
   * URL returns false and is reported by an event instead.
   */
  public boolean download(ResourceFile downloadable) {
    boolean started = false;
    // The delegate and the current resource are set before any early outcome, so a later cancel by
    // UUID still matches; the file of an earlier download is forgotten, so that cancel keeps it.
    progressDelegate.setCurrentDownload(downloadable);
    resourceFile = downloadable;
    this.downloadFile = null;

    File downloadDir = UtilMoodleResources.downloadDirectory();
    if (!downloadDir.exists()) {
      boolean created = downloadDir.mkdirs();
      Log.d("ResourcesDownloadHelper", "download: created folder " + created + ", " + downloadDir);
    }
    File downloadFile = UtilMoodleResources.asFile(downloadable);
    // A missing date counts as 0, so an existing local copy is then kept.
    long downloadableDate = downloadable.getDate() != null ? downloadable.getDate() : 0;


    User user = UserHelper.getUser(context);
    String token;
    if (user != null) {
      token = user.getToken();
    } else {
      token = ConnectionConfig.getInstance().getUserToken();
    }
    // The token comes from the stored user, or else from the connection config, and is appended
    // with an ampersand after the tag. HttpUrl.parse returns null for anything that is not a valid
    // HTTP or HTTPS URL.
    HttpUrl authenticatedUrl = HttpUrl.parse(downloadable.getTag() + "&token=" + token);
    if (authenticatedUrl == null) {
      EventBus.getDefault().postSticky(new FileCallback.FileDownloadError(downloadFile, downloadable));
    } else {
      if (downloadFile.exists()) {
        long localFileDate = downloadFile.lastModified();
        // For example, a resource date of 2000 against a file modified at 1500 deletes the file,
        // and the check below then downloads it again.
        if (downloadableDate > localFileDate) {
          downloadFile.delete();
        }
      }
      if (downloadFile.exists()) {
        Log.d("ResourcesDownloadHelper", "download: exists");
        EventBus.getDefault().postSticky(new FileCallback.FileDownloadEvent(downloadFile));
        call = null;
      } else {
        Request request = new Request.Builder()
            .url(authenticatedUrl)
            .build();
        // The file is recorded only here, so cancelLast deletes only files this helper is
        // downloading.
        this.downloadFile = downloadFile;
        call = client.newCall(request);
        call.enqueue(new FileCallback(downloadFile, downloadable));

        started = true;
      }
    }

    return started;
  }

  public interface ProgressDelegate {

    ProgressResponseBody.ProgressListener getProgressListener();

    void setCurrentDownload(ResourceFile downloadable);

  }

}
