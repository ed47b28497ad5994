/*
 * String keys naming profile fields, from contact and address data to identity and nationality,
 * plus keys for the four section headers; the class holds only constants.
 */
package org.dratalia.mobile.perfil.mvp.model.server;

public class PerfilIdCampos {
	public static final String CORREO = "correoPersonal";
	public static final String TELEFONO = "telefono";
	public static final String MOVIL = "telefonoMovil";
	/**
	 * Correspondence variants add Corresp to the constant name and Correspondencia to the key of
	 * the matching habitual field.
	 */
	public static final String TELEFONOCORRESP = "telefonoCorrespondencia";
	public static final String CODPOSTAL = "codPostal";
	public static final String CODPOSTALCORRESP = "codPostalCorrespondencia";
	public static final String DIRECCION = "direccion";
	public static final String DIRECCIONCORRESP = "direccionCorrespondencia";
	public static final String NOMBRE = "nombre";
	public static final String NIU = "NIU";
	public static final String NIP = "NIP";
	public static final String DNI = "DNI";
	public static final String NACIMIENTO = "nacimiento";
	public static final String NACIONALIDAD = "nacionalidad";
	public static final String PAIS = "pais";

	/**
	 * Header keys end in H, which keeps them distinct from the field keys they group, e.g.
	 * direccion versus direccionHabitualH.
	 */
	public static final String IDENTIFICACIONHEADER = "identificacionH";
	public static final String CONTACTOHEADER = "contactoH";
	public static final String DIRECCIONHABITHEADER = "direccionHabitualH";
	public static final String DIRECCIONCORRESPHEADER = "direccionCorrespondenciaH";
}
