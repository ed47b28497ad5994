/*
 * Each public method builds a signed parameter map naming one remote method, sends it through
 * LoginService against the apr or sigdroid base path, and lets the result arrive as an EventBus
 * event. Most methods go through execute. downloadProfilePic handles its own callback because the
 * image body must be written to app storage before the outcome is posted. It hands that write to
 * an AfterJob run by OnResponseTask and posts sticky events.
 */
package org.dratalia.mobile.sigmacore.rest.retrofit.login;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;

import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import org.dratalia.mobile.sigmacore.integration.BuildHelper;
import org.dratalia.mobile.sigmacore.rest.retrofit.BaseClient;
import org.dratalia.mobile.sigmacore.rest.retrofit.ServerEvents.IdentificationError;
import org.dratalia.mobile.sigmacore.rest.retrofit.ServerEvents.IdentificationSuccess;
import org.dratalia.mobile.sigmacore.rest.retrofit.ServerEvents.InfoLoginError;
import org.dratalia.mobile.sigmacore.rest.retrofit.ServerEvents.InfoLoginSuccess;
import org.dratalia.mobile.sigmacore.rest.retrofit.ServerEvents.RegisterError;
import org.dratalia.mobile.sigmacore.rest.retrofit.ServerEvents.RegisterSuccess;
import org.dratalia.mobile.sigmacore.rest.retrofit.ServerEvents.UnregisterError;
import org.dratalia.mobile.sigmacore.rest.retrofit.ServerEvents.UnregisterSuccess;
import org.dratalia.mobile.sigmacore.rest.retrofit.ServerEvents.UserPicError;
import org.dratalia.mobile.sigmacore.rest.retrofit.ServerEvents.UserPicSuccess;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginClient extends BaseClient<LoginService> {
    /**
     * Kept so the private image file can be opened and located.
     */
    private final Context context;

    public LoginClient(Context context) {
        super(context, LoginService.class);
        this.context = context;
    }

    /**
     * Streams the body into the private file, replacing any earlier image, and returns the file's
     * absolute path. The body is closed in finally on both success and failure. Any error is
     * rethrown so the calling job can report it.
     */
    private String savePhotoFile(ResponseBody response) throws Exception {
        try {
            final FileOutputStream outputStream = context
                    .openFileOutput("userProfileImage.jpg", Context.MODE_PRIVATE);
            final BufferedSink out = Okio.buffer(Okio.sink(outputStream));
            out.writeAll(response.source());
            out.close();
            final String path = getPhotoFile(context);
            outputStream.close();
            if (BuildHelper.get().DEBUG) {
                Log.d("LoginClient", "se ha creado el archivo " + path);
            }
            return path;
        } catch (Throwable e) {
            if (BuildHelper.get().DEBUG) {
                Log.e("LoginClient", "downloadFotoFile: ", e);
            }
            throw e;
        } finally {
            response.close();
        }
    }

    /**
     * Built from getFilesDir and the same file name that savePhotoFile opens, so callers can
     * locate the image without downloading it again.
     */
    public static String getPhotoFile(Context context) {
        return context.getFilesDir() + "/userProfileImage.jpg";
    }

    public void downloadProfilePic() {
        final Call<ResponseBody> call = mainService
                .downloadPic(getApr(), getBuilder()
                        .setService(LoginService.USER_FOTO).create());
        final UserPicSuccess success = new UserPicSuccess();
        final UserPicError error = new UserPicError();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Inside this job, success refers to the inherited flag, not to the outer event;
                // that event stays reachable as successEvent. The flag decides which event
                // OnResponseTask posts.
                AfterJob<UserPicSuccess, UserPicError> task = new AfterJob<UserPicSuccess, UserPicError>(success, error) {
                    @Override
                    public void run() {
                        try {
                            String path = savePhotoFile(response.body());
                            success = true;
                            successEvent.setPhotoPath(path);
                        } catch (Exception e) {
                            success = false;
                            errorEvent.setError(e);
                        }
                    }
                };
                // Sticky, so a screen that subscribes after the download finishes still gets the
                // result.
                task.setSticky(true);
                //noinspection unchecked
                new OnResponseTask().execute(task);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure skips the job and posts the error at once, also as a sticky
                // event.
                error.setError(t);
                OnResponseTask.post(error, true);
            }
        });
    }

    /**
     * The fields, plus the defaults, token and hash, go as a form body to the identificacion
     * method. The result arrives as IdentificationSuccess or IdentificationError.
     */
    public void login(String user, String password) {
        final ParamBuilder builder = getBuilder()
                .add("usuario", user)
                .add("password", password)
                .setService(LoginService.LOGIN);
        execute(mainService.doLogin(getApr(), builder.create()),
                new IdentificationSuccess(), new IdentificationError());
    }

    /**
     * Uses the sigdroid base rather than apr. The id is copied into RegisterSuccess so the
     * subscriber gets it back.
     */
    public void registerId(String id) {
        final ParamBuilder builder = getBuilder()
                .add("registrationID", id)
                .setService(LoginService.REGISTER_ID);
        execute(mainService.registerID(getSigdroid(), builder.create()),
                new RegisterSuccess(id), new RegisterError());
    }

    public void requestInfoLogin() {
        final ParamBuilder builder = getBuilder()
                .setService(LoginService.INFOLOGIN);
        execute(mainService.getInfoLogin(getApr(), builder.create()),
                new InfoLoginSuccess(), new InfoLoginError());
    }

    /**
     * Sends the credentials together with userIdToSimulate to the userSimulation method and
     * reports through the same Identification events as login.
     */
    public void spl(String login, String extraPassword, String userIdToSimulate) {
        final ParamBuilder builder = getBuilder()
                .add("usuario", login)
                .add("password", extraPassword)
                .add("userIdToSimulate", userIdToSimulate)
                .setService(LoginService.SPL);
        execute(mainService.spl(getApr(), builder.create()),
                new IdentificationSuccess(), new IdentificationError());
    }

    public void unregisterId(String id) {
        final ParamBuilder builder = getBuilder()
                .add("registrationID", id)
                .setService(LoginService.UNREGISTER_ID);
        execute(mainService.unregisterID(getSigdroid(), builder.create()),
                new UnregisterSuccess(), new UnregisterError());
    }

    /**
     * Sends no fields beyond the defaults and the token, so it checks whatever token
     * ConnectionConfig currently holds.
     */
    public void validateCurrentToken() {
        execute(mainService.validate(getApr(), getBuilder().setService(LoginService.VALIDATE).create()),
                new IdentificationSuccess(), new IdentificationError());
    }
}
