package net.intermediacion.agenda.util;

/**
 * Error de la agenda al tratar un mensaje.
 */
public class EJBAgendaException extends Exception {

  private static final long serialVersionUID = 1L;

  public EJBAgendaException(String mensaje) {
    super(mensaje);
  }
}
