/*
 * Gives the current system date as text in the Fecha.FORMATO pattern, or as a Fecha parsed from
 * that text, which can throw FechaException.
 */
package net.zalritra.comunes;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.intermediacion.clases.fecha.Fecha;
import net.intermediacion.clases.fecha.FechaException;

/**
 * Utilidades comunes de las reglas del servidor.
 */
public class UtilesServidorReglas {

  public static String getFechaSistemaAsString() {
    return new SimpleDateFormat(Fecha.FORMATO).format(new Date());
  }

  public static Fecha getFechaSistema() throws FechaException {
    return new Fecha(getFechaSistemaAsString());
  }
}
