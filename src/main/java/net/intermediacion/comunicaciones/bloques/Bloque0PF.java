/*
 * Reads the 24 columns of a person's block 0 from a response line into named fields.
 */
package net.intermediacion.comunicaciones.bloques;

import net.intermediacion.comunicaciones.Datos;

/**
 * Bloque 0 de una persona fisica (24 columnas): IND_NIV_00 (1), CAM_PFS_TIP_DOC (1),
 * CAM_PFS_NUM_DOC (9), CAM_PFS_LET_DOC (1), CAM_PFS_SSO_PRO (2), CAM_PFS_SSO_NUM (8), CAM_PFS_SSO_DIG (2).
 */
public class Bloque0PF extends Bloque {

  static final String[] NOMBRES = {"IND_NIV_00", "CAM_PFS_TIP_DOC", "CAM_PFS_NUM_DOC", "CAM_PFS_LET_DOC", "CAM_PFS_SSO_PRO", "CAM_PFS_SSO_NUM",
    "CAM_PFS_SSO_DIG"};

  static final int[] LONGITUDES = {1, 1, 9, 1, 2, 8, 2};

  private Bloque0PF(Datos datos, int inicio) {
    super(datos, inicio, NOMBRES, LONGITUDES);
  }

  public static Bloque0PF obten(Datos datos, int posicion) {
    // posicion is the starting column itself, not a block index, and no file type is checked.
    return new Bloque0PF(datos, posicion);
  }
}
