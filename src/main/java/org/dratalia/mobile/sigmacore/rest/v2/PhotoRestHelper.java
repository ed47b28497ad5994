/*
 * Downloads the user's profile picture to the app's private files directory and announces the
 * result on EventBus: a sticky PhotoSuccess with the file path, or a non-sticky PhotoError. It
 * calls RestController.invoke directly instead of going through DefaultCall, since the body is
 * written out as raw bytes rather than parsed as JSON.
 */
package org.dratalia.mobile.sigmacore.rest.v2;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.greenrobot.eventbus.EventBus;
import org.dratalia.mobile.sigmacore.integration.BuildHelper;
import org.dratalia.mobile.sigmacore.rest.retrofit.login.LoginService;

public class PhotoRestHelper extends RestBase {

	public PhotoRestHelper(Context context) {
		super(context);
	}

	private void postPhotoError() {
		EventBus.getDefault().post(new ServerEvents.PhotoError());
	}

	private void postPhotoSuccess(String photoPath) {
		EventBus.getDefault().postSticky(new ServerEvents.PhotoSuccess(photoPath));
	}

	/**
	 * Only status 200 is saved, and the file is overwritten each time. The finally block closes
	 * the body on every path, including write failures.
	 */
	private void savePhoto(Response response) {
		try {
			if (response.code() == 200) {
				try {
					FileOutputStream fout = context.openFileOutput("userProfileImage.jpg", Context.MODE_PRIVATE);
					BufferedSink bufferedSink = Okio.buffer(Okio.sink(fout));
					bufferedSink.writeAll(response.body().source());
					bufferedSink.close();
					String photoFile = getPhotoFile();
					fout.close();
					if (BuildHelper.get().DEBUG)
						Log.d("PhotoRestHelper", "se ha creado el archivo " + photoFile);
					postPhotoSuccess(photoFile);
				} catch (Throwable t) {
					if (BuildHelper.get().DEBUG)
						Log.e("PhotoRestHelper", "no se ha podido crear el archivo ", t);
					postPhotoError();
				}
			} else {
				postPhotoError();
			}
		} finally {
			response.body().close();
		}
	}

	public static String getPhotoFile(Context context) {
		return context.getFilesDir() + "/userProfileImage.jpg";
	}

	public void downloadUserPic() {
		// Passing a null callback keeps invoke from enqueuing, so the enqueue below is the only
		// one; OkHttp rejects a second enqueue of the same Call.
		Call call = mController.invoke(RestController.POST, mController.addTokenIfAvailable(mController.getDefaultParams()), null, null, composeUrl(getApr(), LoginService.USER_FOTO));

		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if (BuildHelper.get().DEBUG) Log.e("PhotoRestHelper", "onFailure: ", e);
				postPhotoError();
			}

			@Override
			public void onResponse(Call call, Response response) {
				savePhoto(response);
			}
		});
	}

	public String getPhotoFile() {
		return getPhotoFile(context);
	}
}
