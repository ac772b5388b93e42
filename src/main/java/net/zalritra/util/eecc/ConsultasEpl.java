/*
 * Looks up Epl records and their linked Epr records through a facade from FactoriaEmpleador. Each
 * lookup chooses between a local check (existeEmpleador, then consultaEmpleador) and a remote
 * query (consultaEmpleadorSepeE), based on the identifier, the three account fields and
 * UtilesReglas.conexionTuxedo(). Every lookup method gets its own facade, releases it in a finally
 * block, and passes any exception to tratarExcepciones, which records error codes on the
 * InterfaceInfoProceso instead of rethrowing. Error lists carried by the records are translated by
 * the TraductorEAI singleton and appended to infoProceso, so callers read outcomes from both the
 * returned objects and infoProceso.
 */
package net.zalritra.util.eecc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceInfoProceso;
import net.intermediacion.clases.DatosException;
import net.intermediacion.clases.TraductorEAI;
import net.intermediacion.clases.fecha.Fecha;
import net.intermediacion.empleador.EJBFachadaEmpleador;
import net.intermediacion.empleador.FactoriaEmpleador;
import net.intermediacion.oferta.EJBFachadaOferta;
import net.intermediacion.oferta.FactoriaOferta;
import net.obj.InfoEpl;
import net.obj.InfoEpr;
import net.obj.InfoError;
import net.util.comunes.UtilesReglas;
import net.zalritra.util.UtilsServidor;

import org.apache.log4j.Logger;

/**
 * Holds no instance fields, only the static logger. Each method creates its own facades and
 * ConsultasEpr helpers, so no state is shared between calls.
 */
public class ConsultasEpl {

    static Logger logger = Logger.getLogger(ConsultasEpl.class.getName());

    /**
     * Returns a map with the keys "infoEpl" and "infoEpr". A blank CAM_EPR_IDE hands the whole
     * query to consultaLocalEplEprAltaOfe. Otherwise an empty account uses the last account stored
     * for the identifier, and a given account is checked locally first, then remotely only when
     * conexionTuxedo() is true. If an exception is caught, the map comes back empty, because both
     * entries are only put at the end of the try block; the error codes are then in infoProceso.
     */
    public HashMap consultaEplEprAltaOfe(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario,
        InfoEpl infoEpl) throws Exception {

        InfoEpl infoEL = new InfoEpl();
        InfoEpr infoER = new InfoEpr();
        HashMap<String, Object> hmResultado = new HashMap<String, Object>();

        boolean existe = false;
        boolean tuxedo = false;

        if (infoEpl == null) {
            // With no input, both entries are "not found" results. The Epr one is built from null,
            // so it carries no caller data.
            hmResultado.put("infoEpr", new ConsultasEpr().getInfoEprInexistente(null));
            // infoEpl is null here, so the result holds only the NO_EXISTE_EPL error and an empty
            // procedencia.
            hmResultado.put("infoEpl", getInfoEplInexistente(infoEpl));
            return hmResultado;
        }

        String identificador = (String) infoEpl.get("CAM_EPR_IDE");
        String regimen = (String) infoEpl.get("CAM_EPL_REG_COT");
        String provincia = (String) infoEpl.get("CAM_EPL_PRO_COT");
        String numero = (String) infoEpl.get("CAM_EPL_NUM_SEC");


        String codiRet3 = null;
        EJBFachadaEmpleador fachada = null;
        try {
            fachada = FactoriaEmpleador.getFachadaEmpleador();
            boolean soloLocal = false;
            // A blank identifier is turned into null both locally and in the caller's map, which
            // this call therefore changes. The local path then always sees null and never "".
            if ((identificador == null) || (identificador.equals(""))) {
                identificador = null;
            	infoEpl.put("CAM_EPR_IDE", identificador);
            }


            if (identificador == null) {
                soloLocal = true;
            }

            // The finally block below still runs after this return, so this facade is removed once
            // the delegated call, which gets its own facade, has finished.
            if (soloLocal) {
                return consultaLocalEplEprAltaOfe(infoProceso, sesionUsuario, infoEpl);
            } else {

                // The account counts as empty if any part is null, or if all three are "". For
                // example, regimen "0111" with provincia "" and numero "" is not empty, and goes
                // to existeEmpleador.
                boolean esVaciaCCC =
                    (regimen == null) || (provincia == null) || (numero == null)
                            || (regimen.equals("") && provincia.equals("") && numero.equals(""));
                if (esVaciaCCC) {
                    logger.debug(" ----> LA CUENTA DE COTIZACIÓN ES VACIA ...... ");
                    infoEL = fachada.getUltimaCuentaCotizacion(sesionUsuario, identificador);

                    // When no last account exists, the result is rebuilt by getInfoEplInexistente.
                    // It keeps its fields, but its error list becomes NO_EXISTE_EPL alone and its
                    // procedencia "".
                    if (!infoEL.getErrores().contains("NO_EXISTE_EPL")) {
                        infoEL = fachada.consultaEmpleador(sesionUsuario, infoEL);
                    }
                    else {
                        infoEL = getInfoEplInexistente(infoEL);
                    }
                } else {

                    // The four-argument check includes the identifier, unlike the three-argument
                    // form used for non-provisional accounts in consultaLocalEplEprAltaOfe.
                    existe = fachada.existeEmpleador(regimen, provincia, numero, identificador);

                    if (!existe) {

                        // The remote query is only tried when conexionTuxedo() is true; otherwise
                        // a record not found locally is reported as not existing.
                        tuxedo = UtilesReglas.conexionTuxedo();
                        if (tuxedo) {
                            infoEL = fachada.consultaEmpleadorSepeE(sesionUsuario, regimen, provincia, numero, identificador);

                            // The return code is captured before infoEL may be replaced by a
                            // result built from the input. That result would not carry the code,
                            // so it is put back further down.
                            codiRet3 = (String) infoEL.get("EMPL_COD_RET");

                            // On communication errors, infoEL stays as the remote answer, and its
                            // errors go through the translation below.
                            if (!infoEL.hayErroresInfraestructuraComunicaciones()) {
                                if (!infoEL.getExiste()) {
                                    infoEL = getInfoEplInexistente(infoEpl);
                                }
                                else {
                                    if (infoEL.getExisteConIdNuevo()) {
                                        // A remote match under a new id restarts the whole query
                                        // with the remote result as input, so its CAM_EPR_IDE and
                                        // account fields drive the next round. This repeats while
                                        // each remote answer reports getExisteConIdNuevo(). The
                                        // finally block removes this facade before the outer call
                                        // returns.
                                        return consultaEplEprAltaOfe(infoProceso, sesionUsuario, infoEL);
                                    }
                                }
                            }
                        } else {
                            infoEL = getInfoEplInexistente(infoEpl);
                        }
                    }
                    else {
                        infoEL = fachada.consultaEmpleador(sesionUsuario, infoEpl);
                    }
                }

                // This reference is read before translation adds its errors. The isEmpty check
                // further down sees those additions only if getMapaMsgErrores returns the same
                // object each time.
                InfoError infoError = infoProceso.getMapaMsgErrores();

                logger.debug("---> Cabecera traductor EAI 1 : " + infoEL.getErrores() + "|" + infoProceso.getModulo() + "|"
                    + infoProceso.getProceso() + "|" + infoProceso.getClave() + "|" + infoEL.getProcedencia());

                List erroresTraducidos = null;
                TraductorEAI traductor = null;
                traductor = TraductorEAI.getInstancia();
                // Translation is keyed on the module, process and key of infoProceso and on the
                // record's procedencia. A null result means nothing is added.
                erroresTraducidos =
                    traductor.traduceListaErroresDatosAReglas(infoEL.getErrores(), infoProceso.getModulo(), infoProceso
                        .getProceso(), infoProceso.getClave(), infoEL.getProcedencia());
                if (erroresTraducidos != null) {
                    infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
                }
                logger.debug("---> Errores traducidos EAI : " + infoProceso.getMapaMsgErrores());

                // codiRet3 is non-null only when the remote query ran. In that case the identifier
                // for the Epr lookup is taken from the resulting record rather than from the
                // input.
                if (codiRet3 != null) {
                    infoEL.put("EMPL_COD_RET", codiRet3);
                    identificador = (String) infoEL.get("CAM_EPR_IDE");
                }

                infoER.put("CAM_EPR_IDE", identificador);
                infoER = new ConsultasEpr().consultaDatosPrincipalesEpr(infoProceso, sesionUsuario, infoER);

                // When no errors were recorded, the Epl was not found and the Epr exists, the
                // Epr's last account is attached under CAM_EPR_ULT_CUE_COT.
                if (infoError.isEmpty() && !infoEL.getExiste() && infoER.getExiste()) {
                    infoER.put("CAM_EPR_ULT_CUE_COT", new ConsultasEpr().consultaUltimaCuentaCotizacionEpr(infoProceso,
                        sesionUsuario, infoER));
                }

                hmResultado.put("infoEpl", infoEL);
                hmResultado.put("infoEpr", infoER);
            }
        } catch (Exception e) {
            logger.error("consultaEplEprAltaOfe()", e);
            // The error is recorded on infoProceso and the still-empty map is returned. The
            // exception is not rethrown.
            tratarExcepciones(infoProceso, e);
            return hmResultado;
        } finally {
            if (fachada != null) {
                fachada.remove();
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug(" ### ConsultasEpl.consultaEprEplAltaOfe: LOS DATOS DEL EMPLEADOR SON: " + infoEL);
            logger.debug(" ### ConsultasEpl.consultaEprEplAltaOfe: LOS DATOS DEL EMPRESARIO SON: " + infoER);
        }

        return hmResultado;
    }

    /**
     * Local-only variant: it never calls consultaEmpleadorSepeE. infoEpl must not be null, since
     * its fields are read before the try block. A null account part makes
     * esCuentaCotizacionProvisional return false, so such input takes the three-argument existence
     * check.
     */
    public HashMap consultaLocalEplEprAltaOfe(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario,
        InfoEpl infoEpl) throws Exception {

        boolean existe;
        InfoEpl infoEL = null;
        InfoEpr infoER = new InfoEpr();
        HashMap<String, Object> hmResultado = new HashMap<String, Object>();

        String regimen = (String) infoEpl.get("CAM_EPL_REG_COT");
        String provincia = (String) infoEpl.get("CAM_EPL_PRO_COT");
        String numero = (String) infoEpl.get("CAM_EPL_NUM_SEC");
        String identificador = (String) infoEpl.get("CAM_EPR_IDE");
        EJBFachadaEmpleador fachada = null;
        try {
            fachada = FactoriaEmpleador.getFachadaEmpleador();

            if (!this.esCuentaCotizacionProvisional(regimen, provincia, numero)) {
                existe = fachada.existeEmpleador(regimen, provincia, numero);
            }
            else {
                // Only a provisional account adds the identifier to the existence check.
                existe = fachada.existeEmpleador(regimen, provincia, numero, identificador);
            }

            if (!existe) {
                // If nothing is found, the Epr is looked up locally with the caller's identifier,
                // which may be null after the normalisation in consultaEplEprAltaOfe.
                infoEL = getInfoEplInexistente(infoEpl);

                infoER.put("CAM_EPR_IDE", identificador);
                infoER = new ConsultasEpr().consultaLocalEpr(infoProceso, sesionUsuario, infoER);
                logger.debug(" --> IDENTIFICADOR DE EPR :" + identificador);
                logger.debug(" --> CONSULTA LOCAL DE EPR: " + infoER);
            }
            else {
                infoEL = fachada.consultaEmpleador(sesionUsuario, infoEpl);

                // If the Epl is found, the Epr is located by the identifier stored on the found
                // record, not by the caller's.
                String identificadorEpr = (String) infoEL.get("CAM_EPR_IDE");

                infoER.put("CAM_EPR_IDE", identificadorEpr);

                infoER = new ConsultasEpr().consultaDatosPrincipalesEpr(infoProceso, sesionUsuario, infoER);
            }

            // Both entries are stored before the translation steps. If translation fails, the map
            // still comes back filled.
            hmResultado.put("infoEpl", infoEL);
            hmResultado.put("infoEpr", infoER);

            logger.debug("---> Cabecera traductor EAI 2 : " + infoEL.getErrores() + "|" + infoProceso.getModulo() + "|"
                + infoProceso.getProceso() + "|" + infoProceso.getClave() + "|" + infoEL.getProcedencia());

            List erroresTraducidos = null;
            TraductorEAI traductor = null;
            traductor = TraductorEAI.getInstancia();
            erroresTraducidos =
                traductor.traduceListaErroresDatosAReglas(infoEL.getErrores(), infoProceso.getModulo(), infoProceso
                    .getProceso(), infoProceso.getClave(), infoEL.getProcedencia());
            if (erroresTraducidos != null) {
                infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
            }

            // Unlike consultaEplEprAltaOfe, this method also translates the Epr's own error list
            // into infoProceso.
            List erroresTraducidosEpr = null;
            erroresTraducidosEpr =
                traductor.traduceListaErroresDatosAReglas(infoER.getErrores(), infoProceso.getModulo(), infoProceso
                    .getProceso(), infoProceso.getClave(), infoER.getProcedencia());
            if (erroresTraducidosEpr != null) {
                infoProceso.getMapaMsgErrores().addError(erroresTraducidosEpr);
            }

            logger.debug("---> Errores traducidos EAI : " + infoProceso.getMapaMsgErrores());
        } catch (Exception e) {
            logger.error("consultaLocalEplEprAltaOfe()", e);
            tratarExcepciones(infoProceso, e);
        } finally {
            if (fachada != null) fachada.remove();
        }

        return hmResultado;
    }

    /**
     * Returns one Epl record, or null if an exception is caught before info is assigned. infoEpr
     * must not be null whenever trataCambioId is reached, because its getExiste() is read there. A
     * locally known record is refreshed from the remote side when conexionTuxedo() is true. A
     * remote "not existing" answer then replaces the local data with a not-found result.
     */
    public InfoEpl consultaEpl(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpl infoEpl,
        InfoEpr infoEpr) throws Exception {
        InfoEpl info = null;
        boolean existe = false;
        boolean tuxedo = false;

        if (infoEpl == null) {
            return getInfoEplInexistente(infoEpl);
        }

        String identificador = (String) infoEpl.get("CAM_EPR_IDE");
        String regimen = (String) infoEpl.get("CAM_EPL_REG_COT");
        String provincia = (String) infoEpl.get("CAM_EPL_PRO_COT");
        String numero = (String) infoEpl.get("CAM_EPL_NUM_SEC");

        String codiRet3 = null;
        InfoEpl infoRemoto = null;
        EJBFachadaEmpleador fachada = null;

        try {
            fachada = FactoriaEmpleador.getFachadaEmpleador();
            // The identifier is passed even when null; no blank-identifier normalisation happens
            // here.
            existe = fachada.existeEmpleador(regimen, provincia, numero, identificador);

            if (!existe) {

                tuxedo = UtilesReglas.conexionTuxedo();
                if (tuxedo) {
                    info = fachada.consultaEmpleadorSepeE(sesionUsuario, regimen, provincia, numero, identificador);

                    codiRet3 = (String) info.get("EMPL_COD_RET");
                    if (!info.hayErroresInfraestructuraComunicaciones()) {

                        if (!info.getExiste()) {
                            info = getInfoEplInexistente(infoEpl);
                        }
                        else {
                            if (info.getExisteConIdNuevo()) {
                                // existiaEpl is false because the record was not found locally.
                                trataCambioId(infoProceso, sesionUsuario, info, false, infoEpr, infoEpr.getExiste());
                            }
                        }
                    }
                }
                else {
                    info = getInfoEplInexistente(infoEpl);
                }
            }
            else {
                tuxedo = UtilesReglas.conexionTuxedo();

                info = fachada.consultaEmpleador(sesionUsuario, infoEpl);
                if (tuxedo) {

                    infoRemoto =
                        fachada.consultaEmpleadorSepeE(sesionUsuario, regimen, provincia, numero, identificador);
                    codiRet3 = (String) infoRemoto.get("EMPL_COD_RET");


                    if (!infoRemoto.hayErroresInfraestructuraComunicaciones()) {
                        if (!infoRemoto.getExiste()) {
                            info = getInfoEplInexistente(infoEpl);
                        }
                        else {
                            // Remote values overwrite local ones for any key present in both.
                            info.putAll(infoRemoto);
                            if (info.getExisteConIdNuevo()) {
                                // existiaEpl is true because the record was found locally before
                                // the remote refresh.
                                trataCambioId(infoProceso, sesionUsuario, info, true, infoEpr, infoEpr.getExiste());
                            }
                        }
                    }
                }
                // This is set on every locally found path, including when tuxedo is off and when
                // the record was replaced by a not-found result.
                info.put("PROCEDENCIA", "PROCEDENCIA_CCAA");
            }

            if (codiRet3 != null) {
                info.put("EMPL_COD_RET", codiRet3);
            }

            logger.debug("---> Cabecera traductor EAI 3 : " + info.getErrores() + "|" + infoProceso.getModulo() + "|"
                + infoProceso.getProceso() + "|" + infoProceso.getClave() + "|" + info.getProcedencia());

            List erroresTraducidos = null;
            TraductorEAI traductor = null;
            traductor = TraductorEAI.getInstancia();
            erroresTraducidos =
                traductor.traduceListaErroresDatosAReglas(info.getErrores(), infoProceso.getModulo(), infoProceso
                    .getProceso(), infoProceso.getClave(), info.getProcedencia());
            if (erroresTraducidos != null) {
                infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
            }

            logger.debug("---> Errores traducidos EAI : " + infoProceso.getMapaMsgErrores());

            // IREPL0005 is added after translation, so it reaches the caller only through the
            // returned error list and never through infoProceso.
            tuxedo = UtilesReglas.conexionTuxedo();
            if (!tuxedo) {
                @SuppressWarnings("unchecked")
                List<String> errores = info.getErrores();
                errores.add("IREPL0005");
                info.setErrores(errores);
            }

        } catch (Exception e) {
            logger.error("consultaEpl", e);
            tratarExcepciones(infoProceso, e);
        } finally {
            if (fachada != null) fachada.remove();
        }
        return info;
    }

    /**
     * Has no catch: a failure in the factory or in the facade call propagates to the caller, and
     * because the facade is obtained outside the try block, a factory failure also skips remove().
     * The error codes are added to infoProceso untranslated, without going through TraductorEAI.
     */
    public InfoEpl consultaEmpleadorEnFecha(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario,
        InfoEpl infoEpl) throws Exception {
        InfoEpl info = null;
        EJBFachadaEmpleador fachada = null;

        fachada = FactoriaEmpleador.getFachadaEmpleador();

        try {
            info = fachada.consultaEmpleadorEnFecha(sesionUsuario, infoEpl);
        } finally {
            fachada.remove();
        }


        if (info.getErrores().size() > 0) {
            InfoError ie = infoProceso.getMapaMsgErrores();
            ie.addError(info.getErrores());

            logger.debug("---> Errores traducidos EAI : " + infoProceso.getMapaMsgErrores());
        }

        return info;
    }

    /**
     * infoEpl must not be null, since its identifier is read at once. The Epr is looked up locally
     * first because consultaEpl needs infoER.getExiste() when it handles an id change. The remote
     * Epr report is merged in only when the local lookup found nothing.
     */
    public HashMap consultaEplEpr(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario,
        InfoEpl infoEpl) throws Exception {
        InfoEpl infoEL = new InfoEpl();
        InfoEpr infoER = new InfoEpr();
        HashMap<String, Object> hmResultado = new HashMap<String, Object>();
        InfoEpr infoERRemoto = null;
        ConsultasEpr consEpr = new ConsultasEpr();

        String identificador = (String) infoEpl.get("CAM_EPR_IDE");



        infoER.put("CAM_EPR_IDE", identificador);
        infoER = consEpr.consultaLocalEpr(infoProceso, sesionUsuario, infoER);

        logger.debug(" ----> INFOEPR DESPUES DE LA 1ª CONSULTA" + infoER);

        // consultaEpl may change infoER through trataCambioId before the existence check below
        // reads it. If consultaEpl catches an exception, it returns null, and that null is stored
        // under "infoEpl".
        infoEL = consultaEpl(infoProceso, sesionUsuario, infoEpl, infoER);




        if (!infoER.getExiste()) {
            logger.debug(" -----> CONSULTAMOS AL EMPRESARIO EN REMOTO <----------------------------- ");
            infoERRemoto = consEpr.consultaRemotoInformeEpr(infoProceso, sesionUsuario, infoER);

            logger.debug(" -----> ANTES DE HACER EL PUTALL CON LOS DATOS DE REMOTO ... ");
            // Remote values overwrite any keys already present from the local lookup.
            infoER.putAll(infoERRemoto);
        }

        hmResultado.put("infoEpl", infoEL);
        hmResultado.put("infoEpr", infoER);

        logger.debug(" ----> CONSULTA DE EPR/EPL. LOS DATOS DE EPR SON" + infoER);
        logger.debug(" ----> CONSULTA DE EPR/EPL. LOS DATOS DE EPL SON" + infoEL);

        return hmResultado;
    }

    /**
     * A provisional account throws before the try block, so this method does not catch it. In
     * trataCambioIdEpl that exception propagates to the caller. Only the three-argument existence
     * check is used, and null is returned if an exception is caught before info is assigned.
     */
    private InfoEpl consultaLocalEpl(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpl infoEpl)

    throws Exception {

        if (esCuentaCotizacionProvisional((String) infoEpl.get("CAM_EPL_REG_COT"), (String) infoEpl.get("CAM_EPL_PRO_COT"), (String) infoEpl.get("CAM_EPL_NUM_SEC"))) {
            throw new Exception("Cuenta de Cotizacion Provisional");
        }

        InfoEpl info = null;
        EJBFachadaEmpleador fachada = null;

        try {
            fachada = FactoriaEmpleador.getFachadaEmpleador();

            String regimen = (String) infoEpl.get("CAM_EPL_REG_COT");
            String provincia = (String) infoEpl.get("CAM_EPL_PRO_COT");
            String numero = (String) infoEpl.get("CAM_EPL_NUM_SEC");

            boolean existe = fachada.existeEmpleador(regimen, provincia, numero);

            if (!existe) {
                info = getInfoEplInexistente(infoEpl);
            }
            else {
                info = fachada.consultaEmpleador(sesionUsuario, infoEpl);
            }

            logger.debug("---> Cabecera traductor EAI 4 : " + info.getErrores() + "|" + infoProceso.getModulo() + "|"
                + infoProceso.getProceso() + "|" + infoProceso.getClave() + "|" + info.getProcedencia());

            List erroresTraducidos = null;
            TraductorEAI traductor = null;
            traductor = TraductorEAI.getInstancia();
            erroresTraducidos =
                traductor.traduceListaErroresDatosAReglas(info.getErrores(), infoProceso.getModulo(), infoProceso
                    .getProceso(), infoProceso.getClave(), info.getProcedencia());
            if (erroresTraducidos != null) {
                infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
            }

            logger.debug("---> Errores traducidos EAI : " + infoProceso.getMapaMsgErrores());
        } catch (Exception e) {
            logger.error("consultaLocalEpl()", e);
            tratarExcepciones(infoProceso, e);
        } finally {
            if (fachada != null) fachada.remove();
        }

        return info;
    }


    /**
     * Local-only lookup that returns the Epl, filled with the Epr's CAM_EPR_RAZ_SOC and
     * CAM_EPR_IDE. A blank identifier is first resolved through consultaLocalEplEprAltaOfe, and
     * the Epr identifier found there is used for the rest of the method.
     */
    public InfoEpl consultaLocalEprEpl(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpl infoEpl)
        throws Exception {

        InfoEpl infoEL = new InfoEpl();
        InfoEpr infoER = new InfoEpr();

        if (infoEpl == null) {
            infoEL = getInfoEplInexistente(infoEpl);
            return infoEL;
        }

        String identificador = (String) infoEpl.get("CAM_EPR_IDE");
        String regimen = (String) infoEpl.get("CAM_EPL_REG_COT");
        String provincia = (String) infoEpl.get("CAM_EPL_PRO_COT");
        String numero = (String) infoEpl.get("CAM_EPL_NUM_SEC");
        EJBFachadaEmpleador fachada = null;
        try {
            fachada = FactoriaEmpleador.getFachadaEmpleador();
            if ((identificador == null) || (identificador.equals(""))) {
                // Null is stored so that the delegated call sees the same normalised value as in
                // consultaEplEprAltaOfe. infoEpl keeps this null for the consultaEmpleador call
                // below.
                infoEpl.put("CAM_EPR_IDE", null);
                HashMap hDatos = consultaLocalEplEprAltaOfe(infoProceso, sesionUsuario, infoEpl);

                infoEL = (InfoEpl) hDatos.get("infoEpl");
                infoER = (InfoEpr) hDatos.get("infoEpr");
                infoEL.put("CAM_EPR_IDE", infoER.get("CAM_EPR_IDE"));
                infoEL.put("CAM_EPR_RAZ_SOC", infoER.get("CAM_EPR_RAZ_SOC"));
                // From here on, the resolved Epr identifier replaces the blank one, both for the
                // existence check and for the Epr lookup.
                identificador = (String) infoER.get("CAM_EPR_IDE");
            }

            // The existence check runs again even after the delegated lookup, so the infoEL read
            // from that lookup is always overwritten here.
            boolean existe = fachada.existeEmpleador(regimen, provincia, numero, identificador);
            if (!existe) {

                infoEL = getInfoEplInexistente(infoEpl);

            }
            else {
                infoEL = fachada.consultaEmpleador(sesionUsuario, infoEpl);
            }

            // infoER's identifier is reset to the caller's value or, when the caller gave none, to
            // the one the local lookup above resolved.
            infoER.put("CAM_EPR_IDE", identificador);
            // The Epr report replaces infoER, and its name and identifier are then copied onto the
            // Epl result.
            infoER = new ConsultasEpr().consultaLocalInformeEpr(infoProceso, sesionUsuario, infoER);

            infoEL.put("CAM_EPR_RAZ_SOC", infoER.get("CAM_EPR_RAZ_SOC"));
            infoEL.put("CAM_EPR_IDE", infoER.get("CAM_EPR_IDE"));

            logger.debug("---> Cabecera traductor EAI 5 : " + infoEL.getErrores() + "|" + infoProceso.getModulo() + "|"
                + infoProceso.getProceso() + "|" + infoProceso.getClave() + "|" + infoEL.getProcedencia());

            List erroresTraducidos = null;
            TraductorEAI traductor = null;
            traductor = TraductorEAI.getInstancia();
            erroresTraducidos =
                traductor.traduceListaErroresDatosAReglas(infoEL.getErrores(), infoProceso.getModulo(), infoProceso
                    .getProceso(), infoProceso.getClave(), infoEL.getProcedencia());
            if (erroresTraducidos != null) {
                infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
            }

            logger.debug("---> Errores traducidos EAI : " + infoProceso.getMapaMsgErrores());

        } catch (Exception e) {
            logger.error("consultaLocalEprEpl()", e);
            tratarExcepciones(infoProceso, e);
        } finally {
            if (fachada != null) fachada.remove();
        }

        return infoEL;
    }

    public InfoEpl consultaLocalInformeEpl(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpl infoEpl)
        throws Exception {

        // Same result as consultaLocalEprEpl for the same arguments.
        return consultaLocalEprEpl(infoProceso, sesionUsuario, infoEpl);
    }

    public InfoEpl consultaLocalRemotoInformeEpl(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario,
        InfoEpl infoEpl) throws Exception {

        // Runs the full local-and-remote query, then copies the Epr's name and identifier onto the
        // Epl record.
        HashMap hMapa = consultaEplEprAltaOfe(infoProceso, sesionUsuario, infoEpl);

        InfoEpl infoEplResult = (InfoEpl) hMapa.get("infoEpl");
        // An empty map, as returned after a caught exception, gives an empty InfoEpl rather than
        // null.
        if (infoEplResult == null) {
            return new InfoEpl();
        }

        InfoEpr infoEprResult = (InfoEpr) hMapa.get("infoEpr");

        infoEplResult.put("CAM_EPR_RAZ_SOC", infoEprResult.get("CAM_EPR_RAZ_SOC"));
        infoEplResult.put("CAM_EPR_IDE", infoEprResult.get("CAM_EPR_IDE"));

        return infoEplResult;
    }

    /**
     * Remote-only query that does not consult conexionTuxedo(). A null input or a blank identifier
     * returns a not-found result without obtaining a facade.
     */
    public InfoEpl consultaRemotoInformeEpl(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpl infoEpl)
        throws Exception {

        InfoEpl infoEL = new InfoEpl();

        if (infoEpl == null) {
            return getInfoEplInexistente(infoEpl);
        }

        String identificador = (String) infoEpl.get("CAM_EPR_IDE");
        String regimen = (String) infoEpl.get("CAM_EPL_REG_COT");
        String provincia = (String) infoEpl.get("CAM_EPL_PRO_COT");
        String numero = (String) infoEpl.get("CAM_EPL_NUM_SEC");

        String codiRet3 = null;

        if ((identificador == null) || (identificador.equals(""))) {
            return getInfoEplInexistente(infoEpl);
        }

        EJBFachadaEmpleador fachada = null;
        try {
            fachada = FactoriaEmpleador.getFachadaEmpleador();

            infoEL = fachada.consultaEmpleadorSepeE(sesionUsuario, regimen, provincia, numero, identificador);
            codiRet3 = (String) infoEL.get("EMPL_COD_RET");

            if (!infoEL.hayErroresInfraestructuraComunicaciones()) {
                if (!infoEL.getExiste()) {
                    infoEL = getInfoEplInexistente(infoEpl);
                }
                else {
                    if (infoEL.getExisteConIdNuevo()) {
                        // The query repeats with the remote result as input while the answer
                        // reports a new id. This facade is still removed by the finally block.
                        return consultaRemotoInformeEpl(infoProceso, sesionUsuario, infoEL);
                    }
                }
            }

            // Puts the remote return code back on the result, which matters when the result was
            // rebuilt from the input and so lacks it.
            if (codiRet3 != null) {
                infoEL.put("EMPL_COD_RET", codiRet3);
            }

            logger.debug("---> Cabecera traductor EAI 6 : " + infoEL.getErrores() + "|" + infoProceso.getModulo() + "|"
                + infoProceso.getProceso() + "|" + infoProceso.getClave() + "|" + infoEL.getProcedencia());

            List erroresTraducidos = null;
            TraductorEAI traductor = null;
            traductor = TraductorEAI.getInstancia();
            erroresTraducidos =
                traductor.traduceListaErroresDatosAReglas(infoEL.getErrores(), infoProceso.getModulo(), infoProceso
                    .getProceso(), infoProceso.getClave(), infoEL.getProcedencia());
            if (erroresTraducidos != null) {
                infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
            }

            logger.debug("---> Errores traducidos EAI : " + infoProceso.getMapaMsgErrores());

        } catch (Exception e) {
            logger.error("consultaRemotoInformeEpl()", e);
            tratarExcepciones(infoProceso, e);
        } finally {
            if (fachada != null) fachada.remove();
        }

        return infoEL;
    }

    /**
     * Returns true only when all three parts are non-null and exactly equal the values below. Any
     * null part returns false, so the initial true is never returned unchanged.
     */
    public boolean esCuentaCotizacionProvisional(String sRegimenCotizacion, String sProvinciaCotizacion,
        String sNumeroSecuencial) {
        boolean bRetorno = true;

        if ((sRegimenCotizacion != null) && (sProvinciaCotizacion != null) && (sNumeroSecuencial != null)) {

            // A provisional account is encoded as all zeros
            if (sRegimenCotizacion.equals("0000") && sProvinciaCotizacion.equals("00")
                && sNumeroSecuencial.equals("0000000")) {
                bRetorno = true;
            }
            else {
                bRetorno = false;
            }

            return bRetorno;
        }
        else {
            return false;
        }
    }

    /**
     * Copies every mapping of mapaDatos into a new record, or starts empty when it is null. The
     * error list is then replaced by a fresh list holding only NO_EXISTE_EPL, and procedencia is
     * set to "", so earlier errors in mapaDatos are dropped.
     */
    public InfoEpl getInfoEplInexistente(Map mapaDatos) {
        InfoEpl info = new InfoEpl();

        List<String> aErrores = new ArrayList<String>();

        if (mapaDatos != null) {
            info.putAll(mapaDatos);
        }
        aErrores.add("NO_EXISTE_EPL");
        info.setErrores(aErrores);
        info.setProcedencia("");

        return info;
    }

    /**
     * Returns false without contacting the offer facade when the input or any of its four key
     * fields is null; empty strings still pass that check. If an exception is caught, the result
     * stays false and the error is recorded on infoProceso.
     */
    public boolean tieneEplOfertasEnComunidad(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario,
        InfoEpl infoEpl) throws Exception {
        boolean bResultado = false;
        if (infoEpl == null) {
            return false;
        }
        String nif = (String) infoEpl.get("CAM_EPR_IDE");
        String regimenCCC = (String) infoEpl.get("CAM_EPL_REG_COT");
        String provinciaCCC = (String) infoEpl.get("CAM_EPL_PRO_COT");
        String numeroCCC = (String) infoEpl.get("CAM_EPL_NUM_SEC");

        if ((nif == null) || (regimenCCC == null) || (provinciaCCC == null) || (numeroCCC == null)) {
            return false;
        }

        EJBFachadaOferta fachada = null;

        try {
            fachada = FactoriaOferta.getFachadaOferta();

            HashMap criterios = new HashMap<>();

            criterios.put("CAM_EPR_IDE", nif);
            criterios.put("CAM_EPL_REG_COT", regimenCCC);
            criterios.put("CAM_EPL_PRO_COT", provinciaCCC);
            criterios.put("CAM_EPL_NUM_SEC", numeroCCC);

            bResultado = fachada.existeOfertasCriterios(sesionUsuario, criterios);
        } catch (Exception e) {
            logger.error("tieneEplOfertasEnComunidad", e);
            tratarExcepciones(infoProceso, e);
        } finally {
            if (fachada != null) fachada.remove();
        }
        return bResultado;
    }

    /**
     * The Epl step runs first because the Epr step reads CAM_EPR_IDE from infoEpl, which the Epl
     * step may have overwritten with local data.
     */
    public void trataCambioId(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpl infoEpl,
        boolean existiaEpl, InfoEpr infoEpr, boolean existiaEpr) throws Exception {

        logger.debug(" >>>> TRATAMIENTO DE CAMBIOS DE ID. DE EMPLEADOR/EMPRESARIO <<<<<<< ");

        trataCambioIdEpl(infoProceso, sesionUsuario, infoEpl, existiaEpl);
        trataCambioIdEpr(infoProceso, sesionUsuario, infoEpl, infoEpr, existiaEpr);

        logger.debug(" >>>>>>>> INFOEPL DEVUELTOS AL FINAL DEL TRATAMIENTO DE CAMBIOS DE ID. DE EMPLEADOR: " + infoEpl);
        logger.debug(" >>>>>>>> INFOEPR DEVUELTOS AL FINAL DEL TRATAMIENTO DE CAMBIOS DE ID. DE EMPRESARIO: " + infoEpr);

    }

    /**
     * ESTADO_OPERACION must be present, since toString() is called on it. Only "1" or "3" trigger
     * the local comparison; "3" also triggers the Epr step in trataCambioIdEpr.
     */
    public void trataCambioIdEpl(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpl infoEpl,
        boolean existiaEpl) throws Exception {

        logger.debug(" >>>> SE HA PRODUCIDO UN CAMBIO DE IDENTIFICADOR DE EMPLEADOR<<<<<<< ");

        @SuppressWarnings("unchecked")
        List<String> errores = infoEpl.getErrores();
        String estado_op = infoEpl.get("ESTADO_OPERACION").toString();

        if ((estado_op.equals("1")) || (estado_op.equals("3"))) {
            // A provisional account makes this call throw, and the exception leaves this method
            // uncaught.
            InfoEpl infoLocal = consultaLocalEpl(infoProceso, sesionUsuario, infoEpl);

            // If the record is found locally and the caller had already seen it, the remote id
            // change is reported as "ERROR GENERAL REMOTO". If it is found locally and is new to
            // the caller, the local data is merged in. If it is not found locally, or the lookup
            // failed and returned null, infoEpl is left unchanged.
            if (infoLocal != null && infoLocal.getExiste() && existiaEpl) {
                errores.add("ERROR GENERAL REMOTO");
            }
            else {
                if (infoLocal != null && infoLocal.getExiste() && !existiaEpl) {
                    infoEpl.putAll(infoLocal);
                }
            }
        }

        // Reinstates the list read at the start, so after a merge the errors are that list plus
        // any added code.
        infoEpl.setErrores(errores);
        logger.debug(" >>>>>>>> INFOEPL DEVUELTO AL FINAL DEL TRATAMIENTO DE CAMBIO ID.: " + infoEpl);
    }

    public void trataCambioIdEpr(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpl infoEpl,
        InfoEpr infoEpr, boolean existia) throws Exception {
        logger
            .debug(" >>>> SE HA PRODUCIDO UN CAMBIO DE IDENTIFICADOR DE EMPRESARIO (POR CAMBIO DE ID. DE EMPLEADOR) <<<<<<< ");

        // Only "2" or "3" lead to the Epr handling. The Epr takes its identifier from the Epl
        // record before delegating to ConsultasEpr.trataCambioId.
        String estado_op = infoEpl.get("ESTADO_OPERACION").toString();
        if ((estado_op.equals("2")) || (estado_op.equals("3"))) {
            infoEpr.put("CAM_EPR_IDE", infoEpl.get("CAM_EPR_IDE"));
            new ConsultasEpr().trataCambioId(infoProceso, sesionUsuario, infoEpr, existia);

            logger.debug("---> Cabecera traductor EAI 7 : " + infoEpr.getErrores() + "|" + infoProceso.getModulo() + "|"
                + infoProceso.getProceso() + "|" + infoProceso.getClave() + "|" + infoEpr.getProcedencia());

            List erroresTraducidos = null;
            TraductorEAI traductor = null;
            traductor = TraductorEAI.getInstancia();
            erroresTraducidos =
                traductor.traduceListaErroresDatosAReglas(infoEpr.getErrores(), infoProceso.getModulo(), infoProceso
                    .getProceso(), infoProceso.getClave(), infoEpr.getProcedencia());
            if (erroresTraducidos != null) {
                infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
            }

            logger.debug("---> Errores traducidos EAI : " + infoProceso.getMapaMsgErrores());
        }
    }

    /**
     * A DatosException adds an empty map as data and chooses the code from its message:
     * "INDICADORES_DIFERENTES" gives EREPL0020, and every other message, "NO EXISTEN INDICADORES"
     * included, gives EREPL0011. Any other exception adds EREPL0011 and null data.
     */
    public void tratarExcepciones(InterfaceInfoProceso infoProceso, Exception e) {

        if (e instanceof DatosException) {
            DatosException de = (DatosException) e;
            logger.error("Salida error de procesarConsulta", e);

            infoProceso.addDatos(new HashMap<String, String>());

            if ("INDICADORES_DIFERENTES".equals(de.getMensaje())) {
                infoProceso.getMapaMsgErrores().addError("EREPL0020");
            }
            else {
                if ("NO EXISTEN INDICADORES".equals(de.getMensaje())) {
                    infoProceso.getMapaMsgErrores().addError("EREPL0011");
                }
                else {
                    infoProceso.getMapaMsgErrores().addError("EREPL0011");
                }
            }
        }
        else {
            logger.error("Salida error de procesarConsulta", e);
            infoProceso.getMapaMsgErrores().addError("EREPL0011");
            infoProceso.addDatos(null);
        }
    }

    /**
     * Passes the record to the facade and returns its answer, or null if an exception is caught,
     * with the error recorded on iip.
     */
    public InfoEpl consultaListaNIF(InfoEpl oInfoEpl, InterfaceInfoProceso iip, InterfaceSesionUsuario isu) {
        InfoEpl infoEpl = null;
        EJBFachadaEmpleador fachada = null;
        try {
            fachada = FactoriaEmpleador.getFachadaEmpleador();
            infoEpl = fachada.consultaListaNif(isu, oInfoEpl);
        } catch (Exception e) {
            logger.error("consultaListaNIF() ", e);
            tratarExcepciones(iip, e);
        } finally {
            UtilsServidor.removeEJB(fachada, logger);
        }

        return infoEpl;
    }

    /**
     * Same pattern as consultaListaNIF: null on failure, with the facade released by
     * UtilsServidor.removeEJB.
     */
    public InfoEpl consultaGestionCC(InfoEpl oInfoEpl, InterfaceInfoProceso iip, InterfaceSesionUsuario isu) {
        InfoEpl infoEpl = null;
        EJBFachadaEmpleador fachada = null;
        try {
            fachada = FactoriaEmpleador.getFachadaEmpleador();
            infoEpl = fachada.consultaGestionCC(isu, oInfoEpl);
        } catch (Exception e) {
            logger.error("consultaGestionCC() ", e);
            tratarExcepciones(iip, e);
        } finally {
            UtilsServidor.removeEJB(fachada, logger);
        }

        return infoEpl;
    }

    /**
     * Dates are parsed from CAM_EPL_FEC_INI and CAM_EPL_FEC_FIN, and the row limit comes from the
     * LIMIT_ORACLE_SELECT value. When the result reaches the limit, for example 500 rows with a
     * limit of "500", warning IREPL0030 is added with the limit as its argument. A non-numeric
     * limit throws at the size check after result is assigned, so the rows are still returned
     * together with a recorded error.
     */
    public List<Map<String, Object>> consultaHistoricoEmpleadorNIFByFechas(InfoEpl oInfoEpl, InterfaceInfoProceso iip,
        InterfaceSesionUsuario isu) {

        EJBFachadaEmpleador fachada = null;
        List<Map<String, Object>> result = null;
        String limitConsulta = null;
        try {

            Fecha fini = new Fecha((String) oInfoEpl.get("CAM_EPL_FEC_INI"));
            Fecha ffin = new Fecha((String) oInfoEpl.get("CAM_EPL_FEC_FIN"));

            limitConsulta = iip.getInterfaceTV().getValor("LIMIT_ORACLE_SELECT");

            fachada = FactoriaEmpleador.getFachadaEmpleador();

            result = fachada.consultaHistoricoEplEprByFecha(isu, fini, ffin, limitConsulta);

            if (result.size() >= Integer.valueOf(limitConsulta)) {
                iip.getMapaMsgAdvertencias().addError("IREPL0030", Arrays.asList(limitConsulta));
            }

        } catch (Exception e) {
            logger.error("consultaHistoricoEmpleadorNIFByFechas() ", e);
            tratarExcepciones(iip, e);
        } finally {
            UtilsServidor.removeEJB(fachada, logger);
        }

        return result;
    }

    /**
     * Same flow as consultaHistoricoEmpleadorNIFByFechas, calling
     * consultHistoricoCCCEmpleadorByFecha. A result that reaches the limit also triggers
     * IREPL0030.
     */
    public List<Map<String, Object>> consultaHistoricoEmpleadorCCCByFechas(InfoEpl oInfoEpl, InterfaceInfoProceso iip,
        InterfaceSesionUsuario isu) {

        EJBFachadaEmpleador fachada = null;
        List<Map<String, Object>> result = null;
        String limitConsulta = null;
        try {

            Fecha fini = new Fecha((String) oInfoEpl.get("CAM_EPL_FEC_INI"));
            Fecha ffin = new Fecha((String) oInfoEpl.get("CAM_EPL_FEC_FIN"));

            limitConsulta = iip.getInterfaceTV().getValor("LIMIT_ORACLE_SELECT");
            fachada = FactoriaEmpleador.getFachadaEmpleador();
            result = fachada.consultHistoricoCCCEmpleadorByFecha(isu, fini, ffin, limitConsulta);

            if (result.size() >= Integer.valueOf(limitConsulta)) {
                iip.getMapaMsgAdvertencias().addError("IREPL0030", Arrays.asList(limitConsulta));
            }

        } catch (Exception e) {
            logger.error("consultaHistoricoEmpleadorCCCByFechas() ", e);
            tratarExcepciones(iip, e);
        } finally {
            UtilsServidor.removeEJB(fachada, logger);
        }

        return result;
    }


    /**
     * Passes the whole record to the facade's consultaEmpleador and returns its answer. If an
     * exception is caught, null is returned and the error is recorded on iip.
     */
    public InfoEpl consultaEmpleador(InfoEpl oInfoEpl, InterfaceInfoProceso iip, InterfaceSesionUsuario isu) {

        EJBFachadaEmpleador fachada = null;
        InfoEpl result = null;
        try {
            String codigo = (String) oInfoEpl.get("CAM_EPL_COD");
            String nifEmpresario = (String) oInfoEpl.get("CAM_EPR_IDE");

            String regCCC = (String) oInfoEpl.get("CAM_EPL_REG_COT");
            String provCCC = (String) oInfoEpl.get("CAM_EPL_PRO_COT");
            String numCCC = (String) oInfoEpl.get("CAM_EPL_NUM_SEC");

            fachada = FactoriaEmpleador.getFachadaEmpleador();
            result = fachada.consultaEmpleador(isu, oInfoEpl);

        } catch (Exception e) {
            logger.error("consultaHistoricoEmpleadorNIFByFechas() ", e);
            tratarExcepciones(iip, e);
        } finally {
            UtilsServidor.removeEJB(fachada, logger);
        }

        return result;
    }

}
