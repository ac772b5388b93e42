package net.intermediacion.agenda;

import java.math.BigDecimal;

import javax.naming.InitialContext;

import local.seguridad.InterfaceSesionUsuario;

import net.obj.InfoMensaje;

import org.apache.log4j.Logger;

/**
 * Envia un mensaje a traves del bean de la agenda (JNDI).
 */
public class FachadaAgenda {

  public static final String NOMBRE_JNDI = "ejb/Agenda";

  static Logger logger = Logger.getLogger(FachadaAgenda.class.getName());

  private InterfaceSesionUsuario isu;

  private InfoMensaje mensaje;

  public FachadaAgenda(InterfaceSesionUsuario isu, InfoMensaje mensaje) {
    this.isu = isu;
    this.mensaje = mensaje;
  }

  /**
   * Entrega el mensaje a la agenda y devuelve el identificador que le asigna.
   */
  public BigDecimal enviarMensaje() throws Exception {
    EJBAgenda agenda = (EJBAgenda) new InitialContext().lookup(NOMBRE_JNDI);
    try {
      BigDecimal iden = agenda.enviarMensaje(isu, mensaje);
      if (logger.isDebugEnabled())
        logger.debug("Mensaje enviado a la agenda con id " + iden);
      return iden;
    } finally {
      agenda.remove();
    }
  }
}
