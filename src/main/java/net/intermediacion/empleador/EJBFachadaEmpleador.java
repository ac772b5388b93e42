/*
 * Declares the remote operations on employers that callers reach through the JNDI lookup in
 * FactoriaEmpleador. Every method can fail with DatosException or with RemoteException from the
 * remote call. A DatosException's message is the rejection code, and its getCamp names the field.
 * Employers are passed either as an InfoEpl or as the three strings regimen, provincia and numero,
 * in that order.
 */
package net.intermediacion.empleador;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

import local.seguridad.InterfaceSesionUsuario;

import net.intermediacion.clases.DatosException;
import net.intermediacion.clases.fecha.Fecha;
import net.obj.InfoEpl;

/**
 * Interfaz remota de la fachada de empleadores. Los metodos sin sufijo trabajan sobre la base de
 * datos local; los acabados en SepeE consultan o modifican SEPE.
 */
public interface EJBFachadaEmpleador extends EJBObject {

  boolean existeEmpleador(String regimen, String provincia, String numero) throws DatosException, RemoteException;

  /**
   * Same check, using the same three strings plus identificadorEpr.
   */
  boolean existeEmpleador(String regimen, String provincia, String numero, String identificadorEpr) throws DatosException, RemoteException;

  InfoEpl consultaEmpleador(InterfaceSesionUsuario isu, InfoEpl infoEpl) throws DatosException, RemoteException;

  InfoEpl consultaEmpleadorEnFecha(InterfaceSesionUsuario isu, InfoEpl infoEpl) throws DatosException, RemoteException;

  /**
   * The SEPE query takes the employer as separate strings rather than as an InfoEpl.
   */
  InfoEpl consultaEmpleadorSepeE(InterfaceSesionUsuario isu, String regimen, String provincia, String numero, String identificadorEpr)
    throws DatosException, RemoteException;

  InfoEpl consultaGestionCC(InterfaceSesionUsuario isu, InfoEpl infoEpl) throws DatosException, RemoteException;

  InfoEpl consultaListaNif(InterfaceSesionUsuario isu, InfoEpl infoEpl) throws DatosException, RemoteException;

  /**
   * The Fecha arguments are already valid dd/MM/yyyy days, since Fecha rejects anything else when
   * it is built; limite is passed as text.
   */
  List<Map<String, Object>> consultaHistoricoEplEprByFecha(InterfaceSesionUsuario isu, Fecha inicio, Fecha fin, String limite)
    throws DatosException, RemoteException;

  List<Map<String, Object>> consultHistoricoCCCEmpleadorByFecha(InterfaceSesionUsuario isu, Fecha inicio, Fecha fin, String limite)
    throws DatosException, RemoteException;

  /**
   * Local counterpart of consultaUltimaCuentaCotizacionSepeE, taking the same arguments.
   */
  InfoEpl getUltimaCuentaCotizacion(InterfaceSesionUsuario isu, String identificadorEpr) throws DatosException, RemoteException;

  InfoEpl consultaUltimaCuentaCotizacionSepeE(InterfaceSesionUsuario isu, String identificadorEpr) throws DatosException, RemoteException;

  List getCuentasCotizacionEpr(InterfaceSesionUsuario isu, String identificadorEpr) throws DatosException, RemoteException;

  /**
   * altaEmpleador, activaEmpleador and altaActivacionEmpleador all take and return an InfoEpl.
   */
  InfoEpl altaEmpleador(InterfaceSesionUsuario isu, InfoEpl infoEpl) throws DatosException, RemoteException;

  InfoEpl activaEmpleador(InterfaceSesionUsuario isu, InfoEpl infoEpl) throws DatosException, RemoteException;

  InfoEpl altaActivacionEmpleador(InterfaceSesionUsuario isu, InfoEpl infoEpl) throws DatosException, RemoteException;

  /**
   * modificaEmpleadorSepeE below takes the same arguments for the SEPE side.
   */
  InfoEpl modificaEmpleador(InterfaceSesionUsuario isu, InfoEpl infoEpl) throws DatosException, RemoteException;

  InfoEpl modificaEmpleadorSepeE(InterfaceSesionUsuario isu, InfoEpl infoEpl) throws DatosException, RemoteException;

  InfoEpl desactivaEmpleador(InterfaceSesionUsuario isu, InfoEpl infoEpl) throws DatosException, RemoteException;

  InfoEpl borraEmpleador(InterfaceSesionUsuario isu, InfoEpl infoEpl) throws DatosException, RemoteException;
}
