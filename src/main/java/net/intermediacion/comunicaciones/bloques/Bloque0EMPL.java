package net.intermediacion.comunicaciones.bloques;

import net.intermediacion.comunicaciones.Datos;

/**
 * Bloque 0 de un empleador en el fichero de respuesta (EPL_EPR_FICHERO). Cada empleador ocupa
 * el bloque 0 y el bloque 1 seguidos; el de la posicion p empieza en la columna p * 28:
 * CAM_EPL_REG_COT (4), CAM_EPL_PRO_COT (2), CAM_EPL_NUM_SEC (7).
 */
public class Bloque0EMPL extends Bloque {

  static final String[] NOMBRES = {"CAM_EPL_REG_COT", "CAM_EPL_PRO_COT", "CAM_EPL_NUM_SEC"};

  static final int[] LONGITUDES = {4, 2, 7};

  private Bloque0EMPL(Datos datos, int inicio) {
    super(datos, inicio, NOMBRES, LONGITUDES);
  }

  public static Bloque0EMPL obtenBloque(Datos datos, String tipo, int posicion) {
    compruebaTipo(tipo);
    return new Bloque0EMPL(datos, posicion * (longitud(LONGITUDES) + longitud(Bloque1EMPL.LONGITUDES)));
  }
}
