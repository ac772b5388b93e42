package net.intermediacion.comunicaciones.bloques;

import net.intermediacion.comunicaciones.Datos;

/**
 * Bloque 1 del empresario en el fichero de respuesta (EPL_EPR_FICHERO), tras el bloque 0 (columna 50):
 * CAM_EPR_TIP_VIA (2), CAM_EPR_NOM_VIA (30), CAM_EPR_NUM_VIA (5), CAM_EPR_PRO (2), CAM_EPR_MUN (5),
 * CAM_EPR_COD_POS (5), CAM_EPR_TEL (9).
 */
public class Bloque1BEM extends Bloque {

  static final String[] NOMBRES = {"CAM_EPR_TIP_VIA", "CAM_EPR_NOM_VIA", "CAM_EPR_NUM_VIA", "CAM_EPR_PRO", "CAM_EPR_MUN", "CAM_EPR_COD_POS",
    "CAM_EPR_TEL"};

  static final int[] LONGITUDES = {2, 30, 5, 2, 5, 5, 9};

  private Bloque1BEM(Datos datos, int inicio) {
    super(datos, inicio, NOMBRES, LONGITUDES);
  }

  public static Bloque1BEM obtenBloque(Datos datos, String tipo) {
    compruebaTipo(tipo);
    return new Bloque1BEM(datos, longitud(Bloque0BEM.LONGITUDES));
  }
}
