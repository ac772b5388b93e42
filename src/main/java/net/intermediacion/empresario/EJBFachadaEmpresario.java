/*
 * Declares the remote operations on empresario records, reached by callers as an EJBObject. Each
 * method may throw DatosException, which carries the rejection code and optionally the field, or
 * RemoteException. Lookups take identificador and, where the signature has it, codigoEpr. Several
 * operations have a SepeE twin for SEPE, and the last two act on a SEPE query's transaction
 * through idTransaccion.
 */
package net.intermediacion.empresario;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBObject;

import local.seguridad.InterfaceSesionUsuario;

import net.intermediacion.clases.DatosException;
import net.obj.InfoEpr;

/**
 * Interfaz remota de la fachada de empresarios. Los metodos sin sufijo trabajan sobre la base de
 * datos local; los acabados en SepeE consultan o modifican SEPE. codigoEpr es el codigo interno
 * del empresario, con el que se busca cuando no se da identificador.
 */
public interface EJBFachadaEmpresario extends EJBObject {

  boolean existeEmpresario(String identificador, String codigoEpr) throws DatosException, RemoteException;

  /**
   * Unlike existeEmpresario, this check takes no codigoEpr, so an identificador is required.
   */
  boolean estaActivo(String identificador) throws DatosException, RemoteException;

  InfoEpr consultaEmpresario(InterfaceSesionUsuario isu, String identificador, String codigoEpr) throws DatosException, RemoteException;

  InfoEpr consultaClaveEmpresario(InterfaceSesionUsuario isu, String identificador, String codigoEpr) throws DatosException, RemoteException;

  InfoEpr consultaDatosPrincipales(InterfaceSesionUsuario isu, String identificador, String codigoEpr) throws DatosException, RemoteException;

  InfoEpr consultaDatosPropios(InterfaceSesionUsuario isu, String identificador) throws DatosException, RemoteException;

  InfoEpr consultaDomicilioEmpresario(InterfaceSesionUsuario isu, String identificador) throws DatosException, RemoteException;

  InfoEpr consultaAgenciesEpr(InterfaceSesionUsuario isu, InfoEpr infoEpr) throws DatosException, RemoteException;

  /**
   * Returns the matches as an ArrayList; existenDuplicidadesEmpresario takes the same caf and
   * municipio and needs no session.
   */
  ArrayList consultaDuplicidadesEmpresario(InterfaceSesionUsuario isu, String caf, String municipio) throws DatosException, RemoteException;

  boolean existenDuplicidadesEmpresario(String caf, String municipio) throws DatosException, RemoteException;

  boolean existenEmpleadoresAsociados(String identificador) throws DatosException, RemoteException;

  /**
   * Narrows existenEmpleadoresAsociados to active employers; both take only identificador and no
   * session.
   */
  boolean existenEmpleadoresAsociadosActivos(String identificador) throws DatosException, RemoteException;

  /**
   * The dates and limite are plain strings here, so their type enforces no format, unlike the
   * Fecha arguments of the employer interface.
   */
  ArrayList consultaCanvisIdEpr(String fechaInicio, String fechaFin, String limite) throws DatosException, RemoteException;

  InfoEpr consultaEmpresarioSepeE(InterfaceSesionUsuario isu, String identificador) throws DatosException, RemoteException;

  InfoEpr consultaCCEmpresarioSepeE(InterfaceSesionUsuario isu, String identificador) throws DatosException, RemoteException;

  /**
   * Takes only the session and returns a raw List.
   */
  List consultaParamBusquedaSepeE(InterfaceSesionUsuario isu) throws DatosException, RemoteException;

  InfoEpr altaEmpresario(InterfaceSesionUsuario isu, InfoEpr infoEpr) throws DatosException, RemoteException;

  InfoEpr activaEmpresario(InterfaceSesionUsuario isu, InfoEpr infoEpr) throws DatosException, RemoteException;

  InfoEpr altaActivacionEmpresario(InterfaceSesionUsuario isu, InfoEpr infoEpr) throws DatosException, RemoteException;

  InfoEpr modificaEmpresario(InterfaceSesionUsuario isu, InfoEpr infoEpr) throws DatosException, RemoteException;

  InfoEpr modificaEmpresarioSepeE(InterfaceSesionUsuario isu, InfoEpr infoEpr) throws DatosException, RemoteException;

  /**
   * Changes the identifier locally; cambioIdentificadorSepeE takes the same InfoEpr for SEPE.
   */
  InfoEpr cambioIdentificadorEmpresario(InterfaceSesionUsuario isu, InfoEpr infoEpr) throws DatosException, RemoteException;

  InfoEpr cambioIdentificadorSepeE(InterfaceSesionUsuario isu, InfoEpr infoEpr) throws DatosException, RemoteException;

  InfoEpr desactivaEmpresario(InterfaceSesionUsuario isu, InfoEpr infoEpr) throws DatosException, RemoteException;

  InfoEpr borraEmpresario(InterfaceSesionUsuario isu, InfoEpr infoEpr) throws DatosException, RemoteException;

  /**
   * Borra los ficheros de respuesta de una consulta de SEPE (ruta) y su transaccion.
   */
  void borrarConsEplEpr(InterfaceSesionUsuario isu, String ruta, String idTransaccion) throws DatosException, RemoteException;

  /**
   * Shares idTransaccion with borrarConsEplEpr, so both refer to the same SEPE query.
   */
  void actualizarEstadoConsEplEpr(InterfaceSesionUsuario isu, String idTransaccion, String estado) throws DatosException, RemoteException;
}
