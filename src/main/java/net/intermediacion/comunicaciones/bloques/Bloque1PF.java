package net.intermediacion.comunicaciones.bloques;

import net.intermediacion.comunicaciones.Datos;

/**
 * Bloque 1 de una persona fisica, tras el bloque 0: CAM_PFS_FEC_NAC (10, dd/MM/yyyy), CAM_PFS_SEX (1),
 * CAM_PFS_NOM (20), CAM_PFS_APE_1 (20), CAM_PFS_APE_2 (20).
 */
public class Bloque1PF extends Bloque {

  static final String[] NOMBRES = {"CAM_PFS_FEC_NAC", "CAM_PFS_SEX", "CAM_PFS_NOM", "CAM_PFS_APE_1", "CAM_PFS_APE_2"};

  static final int[] LONGITUDES = {10, 1, 20, 20, 20};

  private Bloque1PF(Datos datos, int inicio) {
    super(datos, inicio, NOMBRES, LONGITUDES);
  }

  public static Bloque1PF obten(Datos datos, int posicion) {
    return new Bloque1PF(datos, posicion);
  }
}
