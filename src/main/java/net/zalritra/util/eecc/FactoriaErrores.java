package net.zalritra.util.eecc;

import java.util.HashMap;

import net.obj.InfoError;

/**
 * Elige las reglas de traduccion de errores del modulo: PFS, las de persona fisica; DEM, las de
 * demanda; EPR, EPL y el resto de modulos de empleador y oferta, las de empresario. La clave del
 * proceso hace de comando.
 */
public class FactoriaErrores {

  private ReglasErroresEECC reglas;

  public FactoriaErrores(HashMap entidad, InfoError infoError, String modulo, String proceso, String clave) {
    if ("PFS".equals(modulo)) {
      reglas = new ReglasErroresPfs(entidad, infoError, proceso, clave);
    } else if ("DEM".equals(modulo)) {
      reglas = new ReglasErroresPfsDem(entidad, infoError, proceso, clave);
    } else {
      reglas = new ReglasErroresEpr(entidad, infoError, proceso, clave);
    }
  }

  public ReglasErroresEECC getReglasErroresEECC() {
    return reglas;
  }
}
