package net.intermediacion.clases;

import java.util.HashMap;
import java.util.List;

import net.obj.InfoEpr;
import net.obj.InfoError;
import net.obj.InfoPfs;
import net.zalritra.util.eecc.FactoriaErrores;

/**
 * Traduce los codigos de error de la capa de datos a codigos de mensaje de reglas con las reglas
 * del modulo (FactoriaErrores).
 */
public class TraductorEAI {

  private static final TraductorEAI instancia = new TraductorEAI();

  private TraductorEAI() {
  }

  public static TraductorEAI getInstancia() {
    return instancia;
  }

  /**
   * Devuelve los codigos de mensaje traducidos, o null si no hay ninguno.
   */
  public List traduceListaErroresDatosAReglas(List errores, String modulo, String proceso, String clave, String procedencia) {
    HashMap entidad = ("PFS".equals(modulo) || "DEM".equals(modulo)) ? (HashMap) new InfoPfs() : new InfoEpr();
    entidad.put("ERRORES", errores);
    entidad.put("PROCEDENCIA", procedencia == null ? "" : procedencia);
    InfoError infoError = new InfoError();
    new FactoriaErrores(entidad, infoError, modulo, proceso, clave).getReglasErroresEECC().traduceAErroresPantalla();
    return (List) infoError.get("CAM_ERR");
  }
}
