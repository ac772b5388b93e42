package net.intermediacion.comunicaciones;

import java.util.ArrayList;

import net.intermediacion.comunicaciones.bloques.Bloque0BEM;
import net.intermediacion.comunicaciones.bloques.Bloque0EMPL;
import net.intermediacion.comunicaciones.bloques.Bloque1BEM;
import net.intermediacion.comunicaciones.bloques.Bloque1EMPL;
import net.obj.InfoComunicaciones;
import net.obj.InfoEpl;

/**
 * Construccion de datos de empresario a partir de los bloques de una respuesta de SEPE.
 */
public class ServiciosComunicaciones {

  /**
   * Pone en info los campos del empresario y, bajo LISTA_EPL, un InfoEpl por cada par de bloques
   * de empleador, con el identificador del empresario. La procedencia es SEPE.
   */
  public InfoComunicaciones construyeEmpresario(Bloque0BEM b0, Bloque1BEM b1, ArrayList bloques0EMPL, ArrayList bloques1EMPL,
    InfoComunicaciones info) {
    info.putAll(b0.getCampos());
    info.putAll(b1.getCampos());
    info.put("PROCEDENCIA", "PROCEDENCIA_SEPE");
    ArrayList empleadores = new ArrayList();
    for (int i = 0; i < bloques0EMPL.size(); i++) {
      InfoEpl infoEpl = new InfoEpl();
      infoEpl.putAll(((Bloque0EMPL) bloques0EMPL.get(i)).getCampos());
      infoEpl.putAll(((Bloque1EMPL) bloques1EMPL.get(i)).getCampos());
      infoEpl.put("CAM_EPR_IDE", info.get("CAM_EPR_IDE"));
      infoEpl.setProcedencia("PROCEDENCIA_SEPE");
      empleadores.add(infoEpl);
    }
    info.put("LISTA_EPL", empleadores);
    return info;
  }
}
