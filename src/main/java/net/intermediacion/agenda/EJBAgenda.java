package net.intermediacion.agenda;

import java.math.BigDecimal;
import java.rmi.RemoteException;

import javax.ejb.EJBObject;

import local.seguridad.InterfaceSesionUsuario;

import net.intermediacion.agenda.util.EJBAgendaException;
import net.obj.InfoMensaje;

/**
 * Interfaz remota del bean de la agenda.
 */
public interface EJBAgenda extends EJBObject {

  /**
   * Envia el mensaje y devuelve su identificador.
   */
  BigDecimal enviarMensaje(InterfaceSesionUsuario isu, InfoMensaje mensaje) throws EJBAgendaException, RemoteException;
}
