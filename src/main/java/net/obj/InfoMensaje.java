package net.obj;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mensaje de la agenda: mensaje predefinido, destinatarios (entidades gestoras), parametros del
 * asunto y del texto y ficheros adjuntos (nombre y contenido).
 */
public class InfoMensaje extends HashMap {

  private static final long serialVersionUID = 1L;

  public void setIdMensajePredefinido(BigDecimal id) {
    put("ID_MENSAJE_PREDEFINIDO", id);
  }

  public void setDestinatarios(List destinatarios) {
    put("DESTINATARIOS", destinatarios);
  }

  public void setParametrosAsunto(Map parametros) {
    put("PARAMETROS_ASUNTO", parametros);
  }

  public void setParametrosTexto(Map parametros) {
    put("PARAMETROS_TEXTO", parametros);
  }

  public void addFicheroAdjunto(String nombre, byte[] contenido) {
    Map adjuntos = (Map) get("FICHEROS_ADJUNTOS");
    if (adjuntos == null) {
      adjuntos = new HashMap();
      put("FICHEROS_ADJUNTOS", adjuntos);
    }
    adjuntos.put(nombre, contenido);
  }
}
