/*
 * Holds the server's reply to a survey-detail request: the survey detail plus a map of Escala
 * objects keyed by integer, alongside whatever the SigdroidResponse base carries.
 */
package org.dratalia.mobile.encuestas.model.server;

import java.util.Map;

import org.dratalia.mobile.encuestas.model.EncuestaDetalle;
import org.dratalia.mobile.encuestas.model.Escala;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;

public class EncuestaDetailResponse extends SigdroidResponse{
	private EncuestaDetalle encuesta;
	private Map<Integer, Escala> mapEscalas;



	public EncuestaDetalle getEncuesta() {
		return encuesta;
	}
	public void setEncuesta(EncuestaDetalle encuesta) {
		this.encuesta = encuesta;
	}
	public Map<Integer, Escala> getMapEscalas() { return mapEscalas; }
	public void setMapEscalas(Map<Integer, Escala> mapEscalas) { this.mapEscalas = mapEscalas; }
	/**
	 * Appends the base class's toString, so the shared response fields print after this class's
	 * own two.
	 */
	@Override
	public String toString() {
		return "EncuestaDetailResponse{" +
				"encuesta=" + encuesta +
				", mapEscalas=" + mapEscalas +
				"} " + super.toString();
	}
}
