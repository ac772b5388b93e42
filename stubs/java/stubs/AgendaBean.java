package stubs;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import local.seguridad.InterfaceSesionUsuario;

import net.intermediacion.agenda.EJBAgenda;
import net.intermediacion.agenda.util.EJBAgendaException;
import net.obj.InfoMensaje;

/**
 * STAND-IN: sustituye al bean de la agenda (EJBAgenda) del servidor de aplicaciones. Guarda cada
 * mensaje que recibe en la tabla MENSAJES de Almacen.LOCAL, por su identificador ("1", "2", ...),
 * con el identificador tambien en ID_MENSAJE.
 */
public class AgendaBean extends BeanBase implements EJBAgenda {

  /**
   * Guarda el mensaje con el identificador siguiente (mensajes guardados + 1) y lo devuelve; un
   * mensaje sin destinatarios (DESTINATARIOS) se rechaza.
   */
  public BigDecimal enviarMensaje(InterfaceSesionUsuario isu, InfoMensaje mensaje) throws EJBAgendaException {
    List destinatarios = mensaje == null ? null : (List) mensaje.get("DESTINATARIOS");
    if (destinatarios == null || destinatarios.isEmpty()) {
      throw new EJBAgendaException("Mensaje sin destinatarios");
    }
    synchronized (AgendaBean.class) {
      BigDecimal iden = BigDecimal.valueOf(Almacen.LOCAL.claves("MENSAJES").size() + 1);
      HashMap registro = new HashMap(mensaje);
      registro.put("ID_MENSAJE", iden);
      Almacen.LOCAL.guarda("MENSAJES", iden.toString(), registro);
      return iden;
    }
  }
}
