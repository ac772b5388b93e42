package net.intermediacion.comunicaciones.bloques;

import net.intermediacion.comunicaciones.Datos;

/**
 * Bloque 1 de un empleador en el fichero de respuesta (EPL_EPR_FICHERO), tras su bloque 0:
 * CAM_EPL_CNA (5), CAM_EPL_FEC_DES (10, dd/MM/yyyy).
 */
public class Bloque1EMPL extends Bloque {

  static final String[] NOMBRES = {"CAM_EPL_CNA", "CAM_EPL_FEC_DES"};

  static final int[] LONGITUDES = {5, 10};

  private Bloque1EMPL(Datos datos, int inicio) {
    super(datos, inicio, NOMBRES, LONGITUDES);
  }

  public static Bloque1EMPL obtenBloque(Datos datos, String tipo, int posicion) {
    compruebaTipo(tipo);
    int longitud0 = longitud(Bloque0EMPL.LONGITUDES);
    return new Bloque1EMPL(datos, posicion * (longitud0 + longitud(LONGITUDES)) + longitud0);
  }
}
