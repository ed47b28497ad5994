/*
 * Lists the seven kinds of value a profile field can hold.
 */
package org.dratalia.mobile.perfil.mvp.model.server;

public enum PerfilTipoCampo {
	NUMERICO,
	TELEFONO,
	CORREOELEC,
	FECHA,
	DIRECCION,
	PAIS,
	DNI
}
