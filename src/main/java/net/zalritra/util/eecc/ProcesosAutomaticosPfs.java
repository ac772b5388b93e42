/*
 * Runs two batch jobs over person records (InfoPfs) and reports their outcome into the
 * InterfaceInfoProceso given to the constructor. procesarBorrarDomicilioNotificacion fetches
 * persons whose notification address has expired and deletes each in its own UserTransaction
 * through borrarDomicilioNotificacion. That step also sends the agenda an attachment listing the
 * non-confidential persons; afterwards a file of the persons that succeeded is written.
 * procesarAvisoAutomaticoDis reads persons whose disability is under review from the demand facade
 * and sends them as a three-column attachment. Both jobs build the attachment through
 * enviarMensajeAdjunto, getPathArchivo, creaAdjunto and enviarMensajeAgendaFicheroAdjunto, and
 * both finish by storing TOTAL, OK and KO counts in iip.
 */
package net.zalritra.util.eecc;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

import local.datos.Entidades;
import local.seguridad.InterfaceSesionUsuario;
import local.util.T3Util;

import net.interfaces.InterfaceInfoProceso;
import net.intermediacion.agenda.FachadaAgenda;
import net.intermediacion.agenda.util.EJBAgendaException;
import net.intermediacion.clases.fecha.Fecha;
import net.intermediacion.comunicaciones.SicasWatchDog;
import net.intermediacion.demanda.EJBFachadaDemanda;
import net.intermediacion.demanda.FactoriaDemanda;
import net.intermediacion.personaFisica.EJBFachadaPersonaFisica;
import net.intermediacion.personaFisica.FactoriaPersonaFisica;
import net.obj.InfoEntidad;
import net.obj.InfoError;
import net.obj.InfoMensaje;
import net.obj.InfoPfs;
import net.zalritra.comunes.UtilesServidorReglas;
import net.zalritra.reglas.dem.UtilesServidorDem;
import net.util.comunes.UtilesReglas;

import org.apache.log4j.Logger;

public class ProcesosAutomaticosPfs {

	/**
	 * Message type key that rellenaInfoMensaje matches to fill a deletion message through
	 * rellenaMensajeBorrado.
	 */
	private static final String mens_borrado = "BORRADO_DOMICILIO_NOT";

	/**
	 * Message type key that makes rellenaInfoMensaje call rellenaMensajeAviso;
	 * avisarRevisionDiscapacidad passes it to enviarMensaje.
	 */
	private static final String mens_aviso = "AVISO_REVISION_DISCAPACIDAD";

	/**
	 * Result collector shared by every method: error codes, informative codes and the TOTAL/OK/KO
	 * data map are added to it, and both public processes return this same object, so calling them
	 * again on one instance adds to what is already there.
	 */
	private InterfaceInfoProceso iip = null;

	/**
	 * User session handed to the facades and the agenda, and read by getPathArchivo for the folder
	 * that holds the attachment file.
	 */
	private InterfaceSesionUsuario isu = null;

	static Logger logger = Logger.getLogger(ProcesosAutomaticosPfs.class.getName());

	public ProcesosAutomaticosPfs(InterfaceInfoProceso iip, InterfaceSesionUsuario isu) {
		this.iip = iip;
		this.isu = isu;
	}

	/**
	 * Este metodo llama al proceso que borra el domicilio de notificacion
	 * cuando este haya caducado
	 * @return iip con error si lo hubiere
	 * @throws Exception
	 */
	public InterfaceInfoProceso procesarBorrarDomicilioNotificacion()
			throws Exception {
		EJBFachadaPersonaFisica fachada = null;
		List pfsConDomiciliosCaducados = new ArrayList();
		int iTotal = 0;
		String sTotal = "0";
		List l_pfs_error = new ArrayList();
		try {
			// Stops before any work when UtilesReglas.conexionTuxedo() is true but
			// SicasWatchDog.getTuxedo() is false, returning iip with only ERR_BATCH_SENSE_COMUNIC
			// and no totals map.
			if (UtilesReglas.conexionTuxedo() && !SicasWatchDog.getTuxedo()) {
				iip.getMapaMsgErrores().addError("ERR_BATCH_SENSE_COMUNIC");
				return iip;
			}

			// Obtengo la lista de pfs con domicilios caducados
			fachada = FactoriaPersonaFisica.getFachadaPfs();
			pfsConDomiciliosCaducados = fachada
					.consultaDomicilioNotificacionCaducado(isu);

			if (logger.isDebugEnabled()) {
				logger.debug("Lista devuelta de domicilios caducados:  "
						+ pfsConDomiciliosCaducados);
			}

			// TOTAL is taken from the fetched list before any deletion, so persons that later fail
			// are still counted in it.
			iTotal = pfsConDomiciliosCaducados.size();
			sTotal = Integer.toString(iTotal);
			// Llamar al metodo que borra los domicilios caducados
			if (pfsConDomiciliosCaducados == null
					|| pfsConDomiciliosCaducados.isEmpty()) {
				if (logger.isDebugEnabled()) {
					logger
							.debug("No existen pfs con domicilios de notificación caducados.");
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("El numero de pfs con domicilios de notificac"
							+ "ión caducados es: "
							+ pfsConDomiciliosCaducados.size());
				}

				// Deletes each person in its own transaction and also sends the agenda message;
				// the returned list holds the persons that failed and is never null.
				List listErrores = borrarDomicilioNotificacion(
						pfsConDomiciliosCaducados, fachada);
				if (logger.isDebugEnabled()) {
					logger
							.debug("procesarBorrarDomicilioNotificacion - Despues de "
									+ "borrarDomicilioNotificacion - listErrores.size: "
									+ (null != listErrores ? ""
											+ listErrores.size() : "null"));
				}

				l_pfs_error.addAll(listErrores);

				List pfsConDomiciliosCaducadosFinales = new ArrayList();
				// Keeps only persons whose CAM_PFS_COD matches no failed person; a missing code is
				// read as an empty string, so a failed person without a code also excludes every
				// other person without one. Example: 3 expired, 1 failed, so 2 go into the file.
				if (null != listErrores && listErrores.size() > 0) {
					for (int i = 0; i < pfsConDomiciliosCaducados.size(); i++) {
						InfoPfs pfs = (InfoPfs) pfsConDomiciliosCaducados
								.get(i);
						String codigoPersonaFisica = (null != pfs
								.get("CAM_PFS_COD") ? (String) pfs
								.get("CAM_PFS_COD") : "");
						boolean encontradoError = false;
						for (int j = 0; j < listErrores.size()
								&& !encontradoError; j++) {
							InfoPfs pfsError = (InfoPfs) listErrores.get(j);
							String codigoPersonaFisicaError = (null != pfsError
									.get("CAM_PFS_COD") ? (String) pfsError
									.get("CAM_PFS_COD") : "");
							if (codigoPersonaFisicaError
									.equals(codigoPersonaFisica)) {
								encontradoError = true;
								if (logger.isDebugEnabled()) {
									logger
											.debug("codPersonaFisica encontrada con error: "
													+ codigoPersonaFisicaError);
								}
							}
						} // Fin del for

						if (!encontradoError) {
							pfsConDomiciliosCaducadosFinales.add(pfs);
						}
					} // Fin del for
				} else {
					// With no errors the fetched list itself is reused rather than copied.
					pfsConDomiciliosCaducadosFinales = pfsConDomiciliosCaducados;
				}
				if (logger.isDebugEnabled()) {
					logger
							.debug("pfsConDomiciliosCaducadosFinales.size: "
									+ (null != pfsConDomiciliosCaducadosFinales ? ""
											+ pfsConDomiciliosCaducadosFinales
													.size()
											: "null"));
				}
				// The file is written only when at least one person succeeded; if every person
				// failed, no file is produced.
				if (null != pfsConDomiciliosCaducadosFinales
						&& pfsConDomiciliosCaducadosFinales.size() > 0) {
					this.guardarFicheroBorrarDomicilioNotificacion(iip, isu,
							pfsConDomiciliosCaducadosFinales);
				}
			}

			// Example: 4 fetched and 1 failed gives TOTAL 4, OK 3, KO 1, plus the attachment map
			// for the failed persons built by crearAdjuntoMensajePersonaFisica; with no failures
			// OK equals TOTAL.
			if (l_pfs_error.size() == 0) {
				// todo ha ido bien, devolucion de datos
				iip.getMapaMsgInformativos().addError("INFO_BATCH_OK");
				HashMap hmFi = new HashMap();
				hmFi.put("MISS_FINALITZACIO", "MISS_FINALITZACIO");
				hmFi.put("TOTAL", sTotal);
				hmFi.put("OK", sTotal);
				iip.addDatos(hmFi);
			} else {
				HashMap hmFi = UtilesServidorDem
						.crearAdjuntoMensajePersonaFisica(isu, l_pfs_error);
				iip.getMapaMsgInformativos().addError("INFO_BATCH_REGISTRESKO");
				hmFi.put("TOTAL", sTotal);
				hmFi.put("OK", Integer.toString(iTotal - l_pfs_error.size()));
				hmFi.put("KO", Integer.toString(l_pfs_error.size()));
				iip.addDatos(hmFi);
			}

		} catch (Exception e) {
			// Any exception above, including one from writing the file, marks the whole batch KO:
			// TOTAL and KO both get sTotal, which is still 0 if the failure came before the list
			// size was read.
			logger.error("procesarBorrarDomicilioNotificacion()", e);
			iip.getMapaMsgErrores().addError("ERPFS0071");
			iip.getMapaMsgErrores().addError("ERR_BATCH_GENERAL");

			HashMap hmFi = new HashMap();
			hmFi.put("MISS_FINALITZACIO", "MISS_FINALITZACIO");
			hmFi.put("TOTAL", sTotal);
			hmFi.put("KO", sTotal);
			iip.addDatos(hmFi);

		} finally {
			// The facade is released on both the normal and the failing path; it is still null
			// when the communication check returned early.
			if (fachada != null) {
				fachada.remove();
			}
		}

		return iip;
	}

	/**
	 * Escribe en un fichero la informacion de los Participantes a los que se
	 * les ha borrado el domicilio de notificacion
	 *
	 * @param infoProceso InterfaceInfoProceso
	 * @param sesionUsuario InterfaceSesionUsuario
	 * @param pfsConDomiciliosCaducados List
	 * @return int
	 * @throws Exception
	 */
	private int guardarFicheroBorrarDomicilioNotificacion(
			InterfaceInfoProceso infoProceso,
			InterfaceSesionUsuario sesionUsuario, List pfsConDomiciliosCaducados)
			throws Exception {
		// One line per person: document type, number and letter joined with no separator, then a
		// newline; a null field appears as the text null.
		StringBuffer escribirPfsConDomCaducados = new StringBuffer("");
		if (logger.isDebugEnabled()) {
			logger.debug("guardarFicheroBorrarDomicilioNotificacion");
		}
		for (int i = 0; i < pfsConDomiciliosCaducados.size(); i++) {
			InfoPfs pfs = (InfoPfs) pfsConDomiciliosCaducados.get(i);

			String tipoDocIdentidad = (String) pfs.get("CAM_PFS_TIP_DOC");
			String numDocIdentidad = (String) pfs.get("CAM_PFS_NUM_DOC");
			String letraDocIdentidad = (String) pfs.get("CAM_PFS_LET_DOC");
			String perCod = (String) pfs.get("CAM_PFS_COD");

			escribirPfsConDomCaducados.append(tipoDocIdentidad + numDocIdentidad
					+ letraDocIdentidad + "\n");
			logger.debug("guardarFicheroBorrarDomicilioNotificacion - Registro modificado: "
							+ tipoDocIdentidad
							+ numDocIdentidad
							+ letraDocIdentidad
							+ " , PERCOD: "
							+ perCod);
		}

		// Writes to a fixed relative path in the modulos area rather than a timestamped name, and
		// returns T3Util's result code as is.
		int resEscribeFichero = T3Util.escribeFichero("modulos",
				"intermediacion/comunicaciones/modificaPFS.txt",
				escribirPfsConDomCaducados.toString());
		logger.debug("guardarFicheroBorrarDomicilioNotificacion fichero creado en: modulos "
						+ "intermediacion/comunicaciones/modificaPFS.txt");
		return resEscribeFichero;
	}

	/**
	 * Envia a las entidades gestoras un mensaje con la lista de Participantes
	 * cuya discapacidad esta sujeta a revision
	 * @return iip con error si lo hubiere
	 * @throws Exception
	 */
	public InterfaceInfoProceso procesarAvisoAutomaticoDis() throws Exception {
		Vector vec = new Vector();
		// DNI, nombreCompleto and fechaFinDescapacidad are parallel lists: index i of each
		// describes the same person, which creaAdjunto relies on when it builds the rows.
		ArrayList DNI = new ArrayList();
		ArrayList nombreCompleto = new ArrayList();
		ArrayList fechaFinDescapacidad = new ArrayList();
		String salida = "";
		ArrayList aLista = new ArrayList();
		List listErrores = new ArrayList();
		int iTotal = 0;
		String sTotal = "0";
		try {
			if (UtilesReglas.conexionTuxedo() && !SicasWatchDog.getTuxedo()) {
				iip.getMapaMsgErrores().addError("ERR_BATCH_SENSE_COMUNIC");
				return iip;
			}
			// Obtengo la lista de pfs con revisión de la discapacidad
			HashMap pfsConRevisionDisc = new HashMap();
			EJBFachadaDemanda consulta = null;
			try {
				consulta = FactoriaDemanda
						.getFachadaDemanda();
				// The returned map is read by key: LISTA holds the persons to report, ERRORES the
				// persons the facade already failed, and RESULTADO a status whose text -1 adds
				// ERPFS0072.
				pfsConRevisionDisc = consulta
						.avisoAutomaticoRenovacionDiscapacidad(isu);
				// conservamos la lista para posteriores actualizaciones
				aLista = (ArrayList) pfsConRevisionDisc.get("LISTA");
				Object result = pfsConRevisionDisc.get("RESULTADO");
				listErrores.addAll((ArrayList) pfsConRevisionDisc
						.get("ERRORES"));

				if (logger.isDebugEnabled()) {
					logger.debug("Resultado:  " + result.toString());
				}

				if (logger.isDebugEnabled()) {
					logger.debug("aLista :  " + aLista);
				}

				salida = result.toString();
				// hubo algun error inesperado
				if (salida.equalsIgnoreCase("-1")) {
					iip.getMapaMsgErrores().addError("ERPFS0072");
				}
			} catch (Exception e) {
				logger.error("procesarAvisoAutomaticoDis()", e);
				iip.getMapaMsgErrores().addError("ERPFS0072");
			} finally {
				if (consulta != null) {
					consulta.remove();
				}
			}

			// total de PFS tratados, correctos y con error
			iTotal = aLista.size() + listErrores.size();
			sTotal = Integer.toString(iTotal);

			InfoPfs mapa = null;
			// Walks the list backwards so that aLista.remove(i) in the catch shifts only entries
			// already visited; as a result the attachment rows come out in reverse list order.
			for (int i = aLista.size() - 1; i >= 0; i--) {
				mapa = (InfoPfs) aLista.get(i);
				try {
					DNI.add((String) mapa.get("CAM_PFS_TIP_DOC") + "-"
							+ (String) mapa.get("CAM_PFS_NUM_DOC") + "-"
							+ (String) mapa.get("CAM_PFS_LET_DOC"));
					if (logger.isDebugEnabled()) {
						logger.debug("DNI:  " + DNI);
					}
					nombreCompleto.add((String) mapa.get("CAM_PFS_NOM") + " "
							+ (String) mapa.get("CAM_PFS_APE_1") + " "
							+ (String) mapa.get("CAM_PFS_APE_2"));

					if (logger.isDebugEnabled()) {
						logger.debug("nombreCompleto:  " + nombreCompleto);
					}

					fechaFinDescapacidad.add((String) mapa
							.get("CAM_PFS_FEC_FIN_DIS"));
					logger.debug("Fecha FIN Discapacidad:  "
							+ fechaFinDescapacidad);
				} catch (Exception e) {
					// A person whose fields cannot be read moves from the list to the errors, so
					// it counts as KO, not OK; its partial attachment entries are dropped.
					aLista.remove(i);
					listErrores.add(mapa);
					// The date list grows only once a person is complete, so its size equals the
					// number of good rows. Example: 2 good rows, then DNI is added for a third
					// person and reading the names fails; DNI has 3 entries and the dates 2, so
					// DNI is cut back to 2.
					DNI.subList(fechaFinDescapacidad.size(), DNI.size()).clear();
					nombreCompleto.subList(fechaFinDescapacidad.size(), nombreCompleto.size()).clear();
				}
			}

			// When the list is empty, or every person moved to the errors, no attachment file is
			// written and no message is sent.
			if (aLista == null || aLista.isEmpty()) {
				if (logger.isDebugEnabled()) {
					logger.debug("No existen pfs con discapacidades sujetas a"
							+ " revisión.");
				}
			} else {

				if (logger.isDebugEnabled()) {
					logger.debug("El numero de pfs cuya discapacidad está suje"
							+ "ta a revisión es: " + aLista.size());
				}
				// Enviamos mensaje a las Entidades gestoras con la lista de
				// discapacidades a finalizar
				vec.add(DNI);
				vec.add(nombreCompleto);
				vec.add(fechaFinDescapacidad);
				// An exception thrown while writing the file or choosing the recipient goes to the
				// outer catch, which turns the whole batch into KO.
				enviarMensajeAdjunto(vec, "DISCAPACIDAD",
						"MensajeFinDescapacidad");
			}

			// Example: TOTAL 7 with 3 errors gives OK 4 and KO 3.
			if (listErrores.size() == 0) {
				// todo ha ido bien, devolucion de datos
				iip.getMapaMsgInformativos().addError("INFO_BATCH_OK");
				HashMap hmFi = new HashMap();
				hmFi.put("MISS_FINALITZACIO", "MISS_FINALITZACIO");
				hmFi.put("TOTAL", sTotal);
				hmFi.put("OK", sTotal);
				iip.addDatos(hmFi);
			} else {
				HashMap hmFi = UtilesServidorDem
						.crearAdjuntoMensajePersonaFisica(isu, listErrores);
				iip.getMapaMsgInformativos().addError("INFO_BATCH_REGISTRESKO");
				hmFi.put("TOTAL", sTotal);
				hmFi.put("OK", Integer.toString(iTotal - listErrores.size()));
				hmFi.put("KO", Integer.toString(listErrores.size()));
				iip.addDatos(hmFi);
			}
		} catch (Exception e) {
			logger.error("procesarAvisoAutomaticoDis()", e);
			iip.getMapaMsgErrores().addError("ERPFS0072");
			iip.getMapaMsgErrores().addError("ERR_BATCH_GENERAL");

			HashMap hmFi = new HashMap();
			hmFi.put("MISS_FINALITZACIO", "MISS_FINALITZACIO");
			hmFi.put("TOTAL", sTotal);
			hmFi.put("KO", sTotal);
			iip.addDatos(hmFi);
		}

		return iip;
	}

	/**
	 * Borra el domicilio de notificacion a los participantes cuya fecha fin de
	 * domicilio de notificacion sea menor a la fecha de sistema, representado
	 * por el inputList
	 * @param pfsConDomiciliosCaducados
	 * @param fachada
	 * @return error si lo hubiera
	 */
	private List borrarDomicilioNotificacion(
			List pfsConDomiciliosCaducados, EJBFachadaPersonaFisica fachada) {
		if (logger.isDebugEnabled()) {
			logger.debug(">borrarDomicilioNotificacion())");
		}
		// Persons whose deletion returns false and persons whose deletion throws are both added
		// here, each once per pass through the loop.
		List listErrores = new ArrayList();
		try {
			// The UserTransaction is looked up once from JNDI and reused; each person gets their
			// own begin and commit, so one person's failure does not undo another person's
			// deletion.
			Context contexto = new InitialContext();
			UserTransaction ut = (UserTransaction) contexto
					.lookup("javax.transaction.UserTransaction");
			ArrayList DNI = new ArrayList();
			ArrayList nombreCompleto = new ArrayList();
			Vector vec = new Vector();
			for (int i = 0; i < pfsConDomiciliosCaducados.size(); i++) {
				InfoPfs pfs = (InfoPfs) pfsConDomiciliosCaducados.get(i);

				String cod_pfs = (String) pfs.get("CAM_PFS_COD");
				if (logger.isDebugEnabled()) {
					logger.debug(" --> Se va a borrar el 'Domicilio de Notific"
							+ "ación' para Pfs con código: " + cod_pfs);
				}
				try {

					logger.debug("Pfs con código: "	+ cod_pfs
						+ " antes de ut.begin() UserTransaction status: "
						+ ut.getStatus());
					// The commit or rollback below closes this transaction before the next
					// person's begin.
					ut.begin();
					logger.debug("Pfs con código: "	+ cod_pfs
							+ " despues de ut.begin() UserTransaction status: "
							+ ut.getStatus());
					boolean resBorrarDomNotificacion = fachada
							.borrarDomicilioNotificacion(isu, pfs);
					// The transaction is committed whenever it is still open, even when the facade
					// returned false; such a person is then counted as an error with no rollback.
					if (transaccionActiva(ut)) {
						ut.commit();
					}
					if (resBorrarDomNotificacion) {
						if (logger.isDebugEnabled()) {
							logger
									.debug(" --> Domicilio de Notificación borrado "
											+ "para Pfs con código: " + cod_pfs);
						}

						// solo se incluyen en el adjunto los pfs no confidenciales
						pfs.setInterfaceTV(isu);
						if(!pfs.getConfidencialidad()){
							DNI.add((String) pfs.get("CAM_PFS_TIP_DOC")
									+ "-"
									+ (String) pfs.get("CAM_PFS_NUM_DOC")
									+ "-"
									+ (String) pfs.get("CAM_PFS_LET_DOC"));
							nombreCompleto
									.add((String) pfs.get("CAM_PFS_NOM")
											+ " "
											+ (String) pfs.get("CAM_PFS_APE_1")
											+ " "
											+ (String) pfs.get("CAM_PFS_APE_2"));

							if (logger.isDebugEnabled()) {
								logger.debug("DNI:  "
										+ (String) DNI.get(DNI.size() - 1));
							}

							if (logger.isDebugEnabled()) {
								logger.debug("DNI:  "
										+ (String) nombreCompleto
												.get(nombreCompleto.size() - 1));
							}

						}
					} else {
						listErrores.add(pfs);
					}
				} catch (Exception e) {
					// A thrown exception rolls back this person's transaction if it is open, adds
					// ERPFS0071 to iip once for each failing person, and the loop moves on to the
					// next person.
					logger.fatal("borrarDomicilioNotificacion() \n pfs:" + pfs,
									e);
					if (transaccionActiva(ut)) {
						ut.rollback();
					}
					iip.getMapaMsgErrores().addError("ERPFS0071");
					listErrores.add(pfs);
				}
			}

			// Closes any transaction still open after the loop.
			if (transaccionActiva(ut)) {
				ut.commit();
			}

			// The message is sent even when no person reached the lists, giving an attachment with
			// no rows; an exception from this step goes to the catch below.
			vec.add(DNI);
			vec.add(nombreCompleto);
			// Envio mensaje avisando del borrado con fichero adjunto con los
			// dni de los pfs a los que se les ha borrado el domicilio de
			// notificación.
			enviarMensajeAdjunto(vec, "RESIDENCIA",
					"BorradoDomicilioNotificacion");
		} catch (Exception e) {
			logger.error("borrarDomicilioNotificacion() \n pfsConDomiciliosC"
					+ "aducados:" + pfsConDomiciliosCaducados, e);
			iip.getMapaMsgErrores().addError("ERPFS0071");
			// A failure outside the per-person loop counts every input person as an error, once,
			// including any already committed.
			listErrores.clear();
			listErrores.addAll(pfsConDomiciliosCaducados);
		}
		return listErrores;
	}

	/**
	 * Envia un aviso de revision de la discapacidad por cada pfs de la lista
	 * @param pfsConRevisionDisc List
	 */
	private void avisarRevisionDiscapacidad(List pfsConRevisionDisc) {
		if (logger.isDebugEnabled()) {
			logger.debug(">avisarRevisionDiscapacidad())");
		}
		if (logger.isDebugEnabled()) {
			logger.debug(" ---> SIMULANDO EL AVISO DE REVISIÓN DE LA DISCAPACI"
					+ "DAD ... ");
		}
		try {
			Context contexto = new InitialContext();
			UserTransaction ut = (UserTransaction) contexto
					.lookup("javax.transaction.UserTransaction");
			// Each entry is read as a person code string; for each one a transaction is begun, the
			// aviso message is sent through enviarMensaje with no data, and the transaction is
			// committed.
			for (int i = 0; i < pfsConRevisionDisc.size(); i++) {
				String cod_pfs = (String) pfsConRevisionDisc.get(i);
				if (logger.isDebugEnabled()) {
					logger
							.debug(" --> Se va a actualizar el 'Indicador de avi"
									+ "so de discapacidad impreso' para Pfs con código: "
									+ cod_pfs);
				}
				try {
					if (logger.isDebugEnabled()) {
						logger.debug(" -> Antes de actualizar el indicador de a"
										+ "viso de discapacidad ... ");
					}
					ut.begin();

					if (logger.isDebugEnabled()) {
						logger
								.debug(" --> Indicador de aviso de discapacidad actuali"
										+ "zado para Pfs con código: " + cod_pfs);
					}
					try {
						// enviarMensaje receives null data and rellenaMensajeAviso only logs, so
						// the message goes out as a freshly built InfoMensaje holds it.
						enviarMensaje(null, mens_aviso);
					} catch (EJBAgendaException agex) {
						logger.fatal("avisarRevisionDiscapacidad(List pfsConRe"
										+ "visionDisc). Excepción(1).");
						// An agenda failure rolls back and records ERPFS0072 for this code.
						ut.rollback();
						iip.getMapaMsgErrores().addError("ERPFS0072");
					}
					ut.commit();
				} catch (Exception e) {
					logger.fatal("avisarRevisionDiscapacidad()\n cod_pfs:"
									+ cod_pfs);
					ut.rollback();
					iip.getMapaMsgErrores().addError("ERPFS0072");
				}
			}
		} catch (Exception e) {
			// A failure looking up the transaction, or one that escapes the per-code handling,
			// records ERPFS0072 and ends the loop.
			logger.error("avisarRevisionDiscapacidad(List pfsConRevisionDisc)."
							+ " Excepción(3).\n pfsConRevisionDisc:"
							+ pfsConRevisionDisc);
			iip.getMapaMsgErrores().addError("ERPFS0072");
		}
	}

	/**
	 * @param oInfoDatos
	 * @param tipo_mensaje
	 * @throws java.lang.Exception
	 */
	private void enviarMensaje(HashMap oInfoDatos, String tipo_mensaje)
			throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("<enviarMensaje ... ");
		}

		// The message is filled according to tipo_mensaje, then sent through a new FachadaAgenda
		// for the session; the identifier it returns is only logged, and any exception, including
		// EJBAgendaException, reaches the caller.
		InfoMensaje infoMensaje = new InfoMensaje();
		rellenaInfoMensaje(infoMensaje, oInfoDatos, tipo_mensaje);
		FachadaAgenda agenda = new FachadaAgenda(isu, infoMensaje);
		BigDecimal iden = agenda.enviarMensaje();
		if (logger.isDebugEnabled()) {
			logger.debug("iden" + iden);
		}

		if (logger.isDebugEnabled()) {
			logger.debug(">enviarMensaje ... ");
		}
	}

	/**
	 * @param infoMensaje
	 * @param oInfoDatos
	 * @param tipo_mensaje
	 */
	private void rellenaInfoMensaje(InfoMensaje infoMensaje, HashMap oInfoDatos,
									String tipo_mensaje) {
		// Only the two type keys are recognised; any other value leaves infoMensaje unfilled, and
		// enviarMensaje still sends it.
		if (tipo_mensaje.equals(mens_borrado)) {
			rellenaMensajeBorrado(infoMensaje, oInfoDatos);
		} else if (tipo_mensaje.equals(mens_aviso)) {
			rellenaMensajeAviso(infoMensaje, oInfoDatos);
		}
	}

	/**
	 * @param infoMensaje
	 * @param oInfoDatos
	 */
	private void rellenaMensajeBorrado(InfoMensaje infoMensaje, HashMap oInfoDatos) {
		List alEntGestDest = new ArrayList();

		// The recipient list is the single literal entity id "1".
		alEntGestDest.add("1");

		try {

			// The same three-key map serves as both the subject and the text parameters. A null
			// oInfoDatos throws here before any field is set, so the message stays empty and only
			// a log entry remains.
			Map asunto = new HashMap();
			asunto.put("CAM_PFS_LET_DOC", oInfoDatos.get("CAM_PFS_LET_DOC"));
			asunto.put("CAM_PFS_NUM_DOC", oInfoDatos.get("CAM_PFS_NUM_DOC"));
			asunto.put("CAM_PFS_TIP_DOC", oInfoDatos.get("CAM_PFS_TIP_DOC"));

			infoMensaje.setDestinatarios(alEntGestDest);
			infoMensaje.setIdMensajePredefinido(new BigDecimal("209"));
			infoMensaje.setParametrosAsunto(asunto);
			infoMensaje.setParametrosTexto(asunto);
		} catch (Exception e) {
			logger.error("rellenaMensajeBorrado(InfoMensaje infoMensaje,"
					+ " HashMap oInfoDatos). Excepción.\n infoMensaje:"
					+ infoMensaje + "\n oInfoDatos:" + oInfoDatos);
		}
	}

	/**
	 * @param infoMensaje
	 * @param oInfoDatos
	 */
	private void rellenaMensajeAviso(InfoMensaje infoMensaje, HashMap oInfoDatos) {

		// No fields are set, so the message keeps the content it was created with.
		if (logger.isDebugEnabled()) {
			logger.debug("infoMensaje" + infoMensaje);
			logger.debug("oInfoDatos" + oInfoDatos);
		}

	}

	/**
	 * Envia un mensaje con fichero adjunto a traves de la AGENDA
	 * @param oInfoProceso
	 * @param entGest
	 * @param idMensaje
	 * @param hDatos
	 * @param ficheroAdjunto
	 * @param pathFicheroAdjunto
	 * @param oSesionUsuario
	 */
	public void enviarMensajeAgendaFicheroAdjunto(
			InterfaceInfoProceso oInfoProceso, List entGest, BigDecimal idMensaje,
			HashMap hDatos, String ficheroAdjunto, String pathFicheroAdjunto,
			InterfaceSesionUsuario oSesionUsuario) {
		if (logger.isDebugEnabled()) {
			logger.debug("Dentro de enviarMensajeAgendaFicheroAdjunto");
		}

		if (logger.isDebugEnabled()) {
			logger.debug("entGest" + entGest);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("idMensaje" + idMensaje);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("hDatos" + hDatos);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("ficheroAdjunto " + ficheroAdjunto);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("pathFicheroAdjunto " + pathFicheroAdjunto);
		}

		// Errors go to the passed oInfoProceso, not to the iip field, and the method never throws:
		// any exception adds ERDEM0193 and skips the remaining recipients.
		InfoError infoError = oInfoProceso.getMapaMsgErrores();
		InfoMensaje infoMensaje = new InfoMensaje();
		FachadaAgenda agenda = null;
		Entidades entidad = new Entidades();
		try {
			// Obtenemos la lista de Entidades gestoras destinatarias.
			// Para ello a cada codigo de entidad gestora debemos evaluar si
			// esta suspendida o no
			ArrayList entGesEnviar = new ArrayList();
			String etg_id = null;
			InfoEntidad infoEnt = null;
			HashMap datosSusp = null;
			String idEG = null;
			// Each suspended entity is replaced by the entity named in its suspension data, so the
			// send list has the same length as entGest; duplicates are kept, so one entity can
			// receive the same message twice.
			for (int i = 0; i < entGest.size(); i++) {
				etg_id = (String) entGest.get(i);

				// SI UNA ENTIDAD GESTORA SE ENCUENTRA SUSPENDIDA SE ENVIA
				// A LA ENTIDAD INDICADA EN SUS DATOS DE SUSPENSION
				// (CAM_SEG_ETG_REC_MEN_ID)
				if (entidad.noSuspendidaEG(etg_id)) {
					entGesEnviar.add(etg_id);
				} else {
					infoEnt = entidad.getInfoEntidad(etg_id);
					datosSusp = infoEnt
							.getDatosSuspensionEntidadesGestora();
					idEG = (String) datosSusp.get("CAM_SEG_ETG_REC_MEN_ID");
					entGesEnviar.add(idEG);
				}
			}

			byte[] ficheroObjeto = null;
			InputStream ficheroInputStream = null;
			ArrayList entGesEnviarAux = new ArrayList();
			BigDecimal iden = null;
			// One message per entity: the same InfoMensaje is refilled with a one-element
			// recipient list each time, and hDatos supplies both the subject and the text
			// parameters.
			for (int i = 0; i < entGesEnviar.size(); i++) {
				etg_id = (String) entGesEnviar.get(i);
				entGesEnviarAux = new ArrayList();
				entGesEnviarAux.add(etg_id);
				infoMensaje.setIdMensajePredefinido(idMensaje);
				infoMensaje.setDestinatarios(entGesEnviarAux);
				infoMensaje.setParametrosAsunto(hDatos);
				infoMensaje.setParametrosTexto(hDatos);

				if (logger.isDebugEnabled()) {
					logger.debug("ficheroAdjunto:" + ficheroAdjunto
							+ " pathFicheroAdjunto:" + pathFicheroAdjunto);
				}

				// A missing attachment name or path still sends the message, only without an
				// attachment.
				if ((ficheroAdjunto == null) || ficheroAdjunto.equals("")
						|| (pathFicheroAdjunto == null)
						|| pathFicheroAdjunto.equals("")) {
					logger
							.warn("ATENCION(3): El mensaje se envia sin fichero"
									+ " adjunto. No existe el fichero a adjuntar.");
				} else {
					ficheroInputStream = T3Util.getInputStream("usuarios",
							pathFicheroAdjunto);
					// The stream is first opened only to test that the file exists, then closed
					// and opened again so that its bytes can be read into the attachment.
					if (ficheroInputStream != null) {
						ficheroInputStream.close();
						ficheroInputStream = T3Util.getInputStream("usuarios",
								pathFicheroAdjunto);
						ficheroObjeto = T3Util
								.getTotalBytesFichero(ficheroInputStream);

						if (ficheroObjeto != null) {
							infoMensaje.addFicheroAdjunto(ficheroAdjunto,
									ficheroObjeto);
						} else {
							logger
									.warn("ATENCION(1): El mensaje se envia sin fich"
											+ "ero adjunto. No existe el fichero a adjuntar.");
						}
					} else {
						logger.warn("ATENCION(2): El mensaje se envia sin fic"
								+ "hero adjunto. No existe el fichero a adjuntar.");
					}
				}

				if (logger.isDebugEnabled()) {
					logger.debug("infoMensaje" + infoMensaje);
				}

				// A new agenda facade is built for every recipient; a send failure stops the loop
				// through the catch.
				agenda = new FachadaAgenda(oSesionUsuario, infoMensaje);
				iden = agenda.enviarMensaje();

				if (logger.isDebugEnabled()) {
					logger.debug("iden" + iden);
				}
			}
		} catch (Exception e) {
			logger.error("enviarMensajeAgendaFicheroAdjunto(InterfaceInfoProces"
						+ "o oInfoProceso, List entGest, BigDecimal idMensaje,"
						+ " HashMap hDatos, String ficheroAdjunto, String pat"
						+ "hFicheroAdjunto,InterfaceSesionUsuario oSesionUsuario)."
											+ " Excepción.\n"
											+ " entGest:" + entGest + "\n"
											+ " hDatos:" + hDatos + "\n"
											+ " ficheroAdjunto:" + ficheroAdjunto + "\n"
											+ " pathFicheroAdjunto:" + pathFicheroAdjunto, e);

			infoError.addError("ERDEM0193");
		}
	}

	/**
	 * Crea el fichero adjunto con los datos de los participantes y lo envia
	 * por la agenda a la entidad gestora de Servicios Centrales
	 * @param vec vector con DNI y nombre apellidos de los participantes con la discapacidad a finalizar o domicilio de notificación
	 * @param Origen
	 * @param nomArchivo nombre del fichero
	 * @throws Exception
	 */
	private void enviarMensajeAdjunto(Vector vec, String Origen,
			String nomArchivo) throws Exception {
		// The fresh InfoMensaje is passed as the hDatos parameter map, so the subject and text
		// parameters are whatever it holds when new.
		InfoMensaje mensaje = new InfoMensaje();
		String[] fichero = new String[2];
		// fichero[0] is the bare file name used as the attachment name; fichero[1] is the full
		// path under the session folder, used both to write the file here and to read it back when
		// sending.
		fichero = getPathArchivo(nomArchivo, "yyyyMMddHHmmss");
		String texto = creaAdjunto(vec, Origen);
		// The attachment file is written in the usuarios area before any send; a write failure is
		// thrown out of this method.
		T3Util.escribeFichero("usuarios", fichero[1], texto);

		// Destinatario: entidad gestora con clasificacion 00
		List alEntGestDest = new ArrayList();
		Entidades entidad = new Entidades();
		// Only the first key the iterator returns becomes the recipient, mapped through
		// obtenerIdEntidadGestora; a null or empty map leaves the list empty, so nothing is sent
		// although the file was written.
		Map hEG = entidad.getEntidadesPorClasificacion("00");
		if ((hEG != null) && !hEG.isEmpty()) {
			if (logger.isDebugEnabled()) {
				logger
						.debug("hEG (Servicios Centrales) Lista:   " + hEG);
			}

			Iterator it = hEG.keySet().iterator();
			// Obtenemos la clave
			alEntGestDest.add(entidad.obtenerIdEntidadGestora((String) it
					.next()));
		}

		// The origin picks the predefined message id; any other origin writes the file but sends
		// nothing.
		if (Origen.equalsIgnoreCase("RESIDENCIA")) {
			enviarMensajeAgendaFicheroAdjunto(iip, alEntGestDest,
					new BigDecimal("209"), mensaje, fichero[0], fichero[1], isu);
		} else if (Origen.equalsIgnoreCase("DISCAPACIDAD")) {
			enviarMensajeAgendaFicheroAdjunto(iip, alEntGestDest,
					new BigDecimal("224"), mensaje, fichero[0], fichero[1], isu);
		}
	}

	/**
	 * Devuelve el nombre y el path del fichero
	 * @param nomFichero
	 * @param formatoFecha
	 * @return
	 */
	private String[] getPathArchivo(String nomFichero, String formatoFecha) {
		// Example: nomFichero MensajeFinDescapacidad with a yyyyMMddHHmmss timestamp T gives the
		// name MensajeFinDescapacidad_T.txt and the path <session
		// path>/MensajeFinDescapacidad_T.txt, so two calls within the same second get the same
		// name.
		String[] salida = new String[2];
		String pathUsuario = isu.getPath();
		String fechaActual = UtilesServidorReglas.getFechaSistemaAsString();
		// If formatting fails, the raw system date string is used in the name unchanged.
		String fechaActualFic = obtenerFechaFormato(fechaActual, formatoFecha);
		String nombreFichero = nomFichero + "_" + fechaActualFic + ".txt";
		String pathFichero = pathUsuario + "/" + nombreFichero;
		salida[0] = nombreFichero;
		salida[1] = pathFichero;
		if (logger.isDebugEnabled()) {
			logger.debug("Salida[0] (nombre Fichero)   " + salida[0]);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Salida[0] (path Fichero)   " + salida[1]);
		}

		return salida;
	}

	/**
	 * Crea el contenido de un string que se pondrá en un archivo
	 * @param origen
	 * @param vec
	 * @return
	 */
	private String creaAdjunto(Vector vec, String origen) {
		ArrayList DNI = new ArrayList();
		ArrayList nomCompleto = new ArrayList();

		ArrayList fechaDiscapacidad = new ArrayList();

		String salida = "";
		// Rows are built by index over DNI, so the name list and the date list must be at least as
		// long. DISCAPACIDAD rows have three fields and RESIDENCIA rows two, separated by single
		// spaces; any other origin yields an empty string.
		if (origen.equalsIgnoreCase("DISCAPACIDAD")) {
			nomCompleto = (ArrayList) vec.get(1);
			DNI = (ArrayList) vec.get(0);
			fechaDiscapacidad = (ArrayList) vec.get(2);
			for (int i = 0; i < DNI.size(); i++) {
				salida = salida + DNI.get(i) + " " + nomCompleto.get(i) + " "
						+ fechaDiscapacidad.get(i) + "\n";
			}
		} else if (origen.equalsIgnoreCase("RESIDENCIA")) {
			nomCompleto = (ArrayList) vec.get(1);
			DNI = (ArrayList) vec.get(0);
			for (int i = 0; i < DNI.size(); i++) {
				salida = salida + DNI.get(i) + " " + nomCompleto.get(i) + "\n";
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Salida de PFS:   " + salida);
		}

		return salida;
	}

	/**
	 * devuelve la fecha con formato
	 * @param fechaSinFormato
	 * @param formato
	 * @return
	 */
	public String obtenerFechaFormato(String fechaSinFormato, String formato) {
		try {
			// The text is parsed by Fecha and reformatted with a SimpleDateFormat created for each
			// call; on any failure the input string is returned unchanged instead of throwing.
			Fecha fechaSinFormatoF = new Fecha(fechaSinFormato);
			Date d = fechaSinFormatoF.getFecha();
			SimpleDateFormat sdf = new SimpleDateFormat(formato);
			return sdf.format(d);
		} catch (Exception e) {
			logger.error("obtenerFechaFormato(String fechaSinFormato, String"
					+ " formato). Excepción.\n fechaSinFormato:" + fechaSinFormato
					+ "\n formato:" + formato, e);
			return fechaSinFormato;
		}
	}

	/**
	 * @param ut
	 * @return
	 */
	private boolean transaccionActiva(UserTransaction ut) {
		try {
			// A null transaction means there is nothing to commit or roll back.
			if (ut == null) {
				return false;
			}
			// Status can be:
			// Active(0),Marked Rollback(1),Prepared(2),Committed(3),Rolledback
			// (4),Unknown(5),No Transaction(6),Preparing(7),Committing(8),
			// Rolling back(9)
			int status = ut.getStatus();
			// Returns false for the states in which the callers must not commit or roll back;
			// active, marked for rollback, prepared, preparing and unknown all count as active, so
			// the callers still commit or roll back in those states.
			if ((status == Status.STATUS_NO_TRANSACTION)
					|| (status == Status.STATUS_COMMITTED)
					|| (status == Status.STATUS_ROLLING_BACK)
					|| (status == Status.STATUS_ROLLEDBACK)
					|| (status == Status.STATUS_COMMITTING)) {
				return false;
			}
		} catch (Exception e) {
			// A failure reading the status is treated as no active transaction and is logged only
			// at debug level.
			Logger logCls = Logger.getLogger(getClass().getName());
			if (logCls.isDebugEnabled()) {
				logCls.debug(ProcesosAutomaticosPfs.class.getName() + "| "
						+ e.getMessage());
			}
			return false;
		}
		return true;
	} // Fin transaccionActiva

} // Fin de la clase
