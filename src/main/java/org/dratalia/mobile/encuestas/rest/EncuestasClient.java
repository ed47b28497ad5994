/*
 * Builds and fires the four survey calls to the server. Each method fills a ParamBuilder from the
 * base class with a service name and form parameters, and asks the Retrofit EncuestasService for a
 * Call aimed at getSigdroid(). It then hands that Call to the inherited execute together with a
 * ready-made success event and error event. Results therefore reach the rest of the app only
 * through those ServerEvents objects, never as return values.
 */
package org.dratalia.mobile.encuestas.rest;

import android.content.Context;

import com.google.gson.Gson;

import org.dratalia.mobile.encuestas.model.EncuestaCabecera;
import org.dratalia.mobile.encuestas.model.EncuestaDetalle;
import org.dratalia.mobile.encuestas.model.EncuestaId;
import org.dratalia.mobile.encuestas.model.server.EncuestaDetailResponse;
import org.dratalia.mobile.encuestas.model.server.EncuestasListResponse;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;
import org.dratalia.mobile.sigmacore.rest.retrofit.BaseClient;

import retrofit2.Call;

public class EncuestasClient extends BaseClient<EncuestasService> {

	/**
	 * One Gson instance, reused to turn survey objects into JSON form fields.
	 */
	private final Gson mGson = new Gson();

	public EncuestasClient(Context ctx) {
		super(ctx, EncuestasService.class);
	}

	public void send(EncuestaDetalle detalle, boolean finalizar) {
		// The survey is posted as JSON under "encuesta", the same key listed in EXCLUSION.
		// finalizar is sent as the text "true" or "false".
		ParamBuilder builder = getBuilder()
				.setExclusion(EncuestasService.EXCLUSION).setService(EncuestasService.SEND_SURVEY)
				.add("finalizado", String.valueOf(finalizar))
				.add("encuesta", mGson.toJson(detalle));
		Call<SigdroidResponse> mCall = mainService.send(getSigdroid(), builder.create());
		// Both events carry the sent detail and the flag, so a listener can tell which survey, and
		// which mode, succeeded or failed.
		execute(mCall, new ServerEvents.EncuestaSendSuccessEvent(detalle, finalizar),
				new ServerEvents.EncuestaSendErrorEvent(detalle, finalizar));
	}

	public void deleteTeacher(EncuestaCabecera cabecera) {
		ParamBuilder builder = getBuilder()
				.setExclusion(EncuestasService.EXCLUSION).setService(EncuestasService.WRONG_TEACHER)
				.add("encuesta", mGson.toJson(cabecera));
		Call<SigdroidResponse> mCall = mainService.deleteTeacher(getSigdroid(), builder.create());
		execute(mCall, new ServerEvents.EliminarEncuestaSuccessEvent(cabecera),
				new ServerEvents.EliminarEncuestaErrorEvent(cabecera));
	}

	public void requestSurveyList() {
		ParamBuilder builder = getBuilder().setService(EncuestasService.SURVEY_LIST);
		Call<EncuestasListResponse> mCall = mainService.requestSurveyList(getSigdroid(), builder.create());
		execute(mCall, new ServerEvents.EncuestasListSuccessEvent(), new ServerEvents.EncuestasListErrorEvent());
	}

	public void requestDetail(EncuestaId encuesta, Integer ccCuestionario, Integer cuestionarioId) {
		// String.valueOf turns a null Integer into the text "null", so null arguments are still
		// sent rather than left out.
		ParamBuilder builder = getBuilder().setService(EncuestasService.SURVEY_DETAIL)
				.add("cuestionarioId", String.valueOf(cuestionarioId))
				.add("ccCuestionario", String.valueOf(ccCuestionario))
				.add("idEncuesta", new Gson().toJson(encuesta));
		Call<EncuestaDetailResponse> mCall = mainService.requestDetail(getSigdroid(), builder.create());
		execute(mCall, new ServerEvents.EncuestasDetailSuccessEvent(encuesta, ccCuestionario, cuestionarioId),
				new ServerEvents.EncuestasDetailErrorEvent());
	}
}
