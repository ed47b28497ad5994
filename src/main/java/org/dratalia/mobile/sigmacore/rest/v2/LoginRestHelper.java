/*
 * Issues the login-related requests. Each method puts its arguments into a parameter map, pairs a
 * DefaultCallback with the endpoint's own success and error event types, and hands the call to
 * RestBase.execute with a base path and a LoginService endpoint. None of them sets an HTTP method,
 * so execute fills in the resource default. Results arrive only as EventBus posts, never as return
 * values.
 */
package org.dratalia.mobile.sigmacore.rest.v2;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.dratalia.mobile.sigmacore.model.server.Identification;
import org.dratalia.mobile.sigmacore.model.server.InfoLogin;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;
import org.dratalia.mobile.sigmacore.rest.retrofit.login.LoginService;

public class LoginRestHelper extends RestBase {

	public LoginRestHelper(Context context) {
		super(context);
	}

	/**
	 * Posts IdentificationSuccess or IdentificationError. The URL parts become [url base, apr
	 * path, LOGIN]; for parts base, apr and login, invoke builds "base/apr/login/" and hashes with
	 * metodo "login".
	 */
	public void doLogin(String usuario, String password) {
		Map<String, String> params = new HashMap<>();
		params.put("usuario", usuario);
		params.put("password", password);

		DefaultCallback<Identification> callback = new DefaultCallback<>(new ServerEvents.IdentificationSuccess(), new ServerEvents.IdentificationError());

		RestController.DefaultCall<Identification> call = new RestController.DefaultCall<Identification>()
				.setCallback(callback, Identification.class)
				.setCallParams(params);

		execute(call, getApr(), LoginService.LOGIN);
	}

	/**
	 * Goes to the sigdroid base path rather than apr. The success event carries the registrationID
	 * that was sent, so subscribers know which ID was registered.
	 */
	public void registerID(String registrationID) {
		Map<String, String> params = new HashMap<>();
		params.put("registrationID", registrationID);

		DefaultCallback<SigdroidResponse> callback = new DefaultCallback<>(new ServerEvents.RegisterSuccess(registrationID), new ServerEvents.RegisterError());
		RestController.DefaultCall<SigdroidResponse> call = new RestController.DefaultCall<SigdroidResponse>()
				.setCallback(callback, SigdroidResponse.class)
				.setCallParams(params);

		execute(call, getSigdroid(), LoginService.REGISTER_ID);
	}

	/**
	 * Sends no call parameters, so the request holds only the provider defaults and the stored
	 * token if one exists.
	 */
	public void requestInfoLogin() {
		DefaultCallback<InfoLogin> callback = new DefaultCallback<>(new ServerEvents.InfoLoginSuccess(), new ServerEvents.InfoLoginError());

		RestController.DefaultCall<InfoLogin> call = new RestController.DefaultCall<InfoLogin>()
				.setCallback(callback, InfoLogin.class);

		execute(call, getApr(), LoginService.INFOLOGIN);
	}

	/**
	 * Same request shape and events as doLogin, plus userIdToSimulate, so subscribers cannot tell
	 * its result from a login's by event type.
	 */
	public void spl(String username, String password, String userIdToSimulate) {
		Map<String, String> params = new HashMap<>();
		params.put("usuario", username);
		params.put("password", password);
		params.put("userIdToSimulate", userIdToSimulate);

		DefaultCallback<Identification> callback = new DefaultCallback<>(new ServerEvents.IdentificationSuccess(), new ServerEvents.IdentificationError());

		RestController.DefaultCall<Identification> call = new RestController.DefaultCall<Identification>()
				.setCallback(callback, Identification.class)
				.setCallParams(params);

		execute(call, getApr(), LoginService.SPL);
	}

	/**
	 * Unlike registerID's success event, this one carries no ID.
	 */
	public void unregisterID(String registrationID) {
		Map<String, String> params = new HashMap<>();
		params.put("registrationID", registrationID);

		DefaultCallback<SigdroidResponse> callback = new DefaultCallback<>(new ServerEvents.UnregisterSuccess(), new ServerEvents.UnregisterError());
		RestController.DefaultCall<SigdroidResponse> call = new RestController.DefaultCall<SigdroidResponse>()
				.setCallback(callback, SigdroidResponse.class)
				.setCallParams(params);

		execute(call, getSigdroid(), LoginService.UNREGISTER_ID);
	}

	/**
	 * Reports through the Identification events, not ValidationSuccess or ValidationError. A
	 * non-blank stored user token replaces this "token" parameter, because addTokenIfAvailable
	 * runs after the call params are merged.
	 */
	public void validate(String token) {
		Map<String, String> params = new HashMap<>();
		params.put("token", token);

		DefaultCallback<Identification> callback = new DefaultCallback<>(new ServerEvents.IdentificationSuccess(), new ServerEvents.IdentificationError());
		RestController.DefaultCall<Identification> call = new RestController.DefaultCall<Identification>()
				.setCallback(callback, Identification.class)
				.setCallParams(params);

		execute(call, getApr(), LoginService.VALIDATE);
	}
}
