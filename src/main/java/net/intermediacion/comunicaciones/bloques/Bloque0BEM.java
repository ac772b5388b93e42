package net.intermediacion.comunicaciones.bloques;

import net.intermediacion.comunicaciones.Datos;

/**
 * Bloque 0 del empresario en el fichero de respuesta (EPL_EPR_FICHERO), desde la columna 0:
 * CAM_EPR_IDE (10), CAM_EPR_RAZ_SOC (40).
 */
public class Bloque0BEM extends Bloque {

  static final String[] NOMBRES = {"CAM_EPR_IDE", "CAM_EPR_RAZ_SOC"};

  static final int[] LONGITUDES = {10, 40};

  private Bloque0BEM(Datos datos, int inicio) {
    super(datos, inicio, NOMBRES, LONGITUDES);
  }

  public static Bloque0BEM obtenBloque(Datos datos, String tipo) {
    compruebaTipo(tipo);
    return new Bloque0BEM(datos, 0);
  }
}
