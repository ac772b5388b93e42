package net.intermediacion.comunicaciones;

import net.intermediacion.comunicaciones.bloques.Bloque0PF;
import net.intermediacion.comunicaciones.bloques.Bloque1PF;
import net.obj.InfoComunicaciones;

/**
 * Construccion de datos de persona fisica a partir de los bloques de una respuesta de SEPE.
 */
public class ServiciosPersonaFisica {

  public InfoComunicaciones construyePersonaFisica(Bloque0PF b0, Bloque1PF b1) {
    InfoComunicaciones info = new InfoComunicaciones();
    info.putAll(b0.getCampos());
    info.putAll(b1.getCampos());
    info.put("PROCEDENCIA", "PROCEDENCIA_SEPE");
    return info;
  }
}
