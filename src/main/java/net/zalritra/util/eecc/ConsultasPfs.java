/*
 * Looks up natural-person records (InfoPfs) and related data through a person facade EJB and a
 * demand facade, then turns facade error codes into screen error codes on the caller's
 * InterfaceInfoProceso. Most public methods follow one pattern: obtain a facade from its factory,
 * make one facade call, translate errors with FactoriaErrores or record failures through
 * tratarExcepciones, and release the facade in a finally block. Many consulta* entry points are
 * thin wrappers over consultaPfs, which chooses between lookup by person code and lookup by
 * document type, number and letter. The batch methods (validaListPfsProtegides, emitirDarde,
 * consultaPfsDiverses) run per-record queries and clear the error map between records, so codes
 * from one record don't carry into the next. The class keeps no instance fields; the only shared
 * state is the static logger and the caller's process and error objects.
 */
package net.zalritra.util.eecc;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import local.datos.Entidades;
import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;
import local.util.T3Util;

import net.interfaces.InterfaceInfoProceso;
import net.interfaces.InterfaceTV;
import net.intermediacion.clases.DatosException;
import net.intermediacion.clases.TraductorEAI;
import net.intermediacion.clases.fecha.Fecha;
import net.intermediacion.comunicaciones.Datos;
import net.intermediacion.comunicaciones.ServiciosPersonaFisica;
import net.intermediacion.comunicaciones.bloques.Bloque0PF;
import net.intermediacion.comunicaciones.bloques.Bloque1PF;
import net.intermediacion.demanda.EJBFachadaDemanda;
import net.intermediacion.demanda.FactoriaDemanda;
import net.intermediacion.personaFisica.EJBFachadaPersonaFisica;
import net.intermediacion.personaFisica.FactoriaPersonaFisica;
import net.obj.InfoAgrupacionPFS;
import net.obj.InfoComunicaciones;
import net.obj.InfoDem;
import net.obj.InfoError;
import net.obj.InfoList;
import net.obj.InfoPfs;
import net.obj.InfoProceso;
import net.obj.UtilesInfo;
import net.zalritra.util.UtilsServidor;
import net.util.StringUtils;
import net.util.comunes.UtilesReglas;

import org.apache.log4j.Logger;

public class ConsultasPfs{

    /**
     * Static log4j logger shared by every instance; most debug messages are guarded by
     * isDebugEnabled, so their string concatenation is skipped when debug is off.
     */
    static  Logger logger = Logger.getLogger(ConsultasPfs.class.getName());


    public ConsultasPfs(){
        super();

    }


   /**
    * Generic lookup of one person from the InfoPfs filled by a screen. The result is the facade's
    * InfoPfs, a placeholder marked NO_EXISTE_PFS, or an empty InfoPfs carrying only the session
    * when the error map is not empty before the query. Exceptions from the facade aren't caught
    * here and reach the caller, but the facade is still released.
    */
   public InfoPfs consultaPfs(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoPfs infoPfs)throws Exception{

       String tipDoc = (String)infoPfs.get("CAM_PFS_TIP_DOC");
       String numDoc = (String)infoPfs.get("CAM_PFS_NUM_DOC");
       String letDoc = (String)infoPfs.get("CAM_PFS_LET_DOC");
       String perCod = (String)infoPfs.get("CAM_PFS_COD");

       // When a person code is present but the document is incomplete, the code is the only usable
       // key. Example: CAM_PFS_COD "77" with an empty CAM_PFS_LET_DOC goes to
       // consultaPfs(infoProceso, sesionUsuario, "77"), which does its own error translation.
       if (StringUtils.isNotEmpty(perCod) && (StringUtils.isEmpty(tipDoc) || StringUtils.isEmpty(numDoc) || StringUtils.isEmpty(letDoc))){
           return consultaPfs(infoProceso,sesionUsuario, perCod);
       }

    	   EJBFachadaPersonaFisica fachada = null;
           InfoPfs info = new InfoPfs();

           try{
               fachada=FactoriaPersonaFisica.getFachadaPfs();
               info.setInterfaceTV(sesionUsuario);
               InfoError infoError     = infoProceso.getMapaMsgErrores();
            // Document type "A" (any case) is rejected with ERPFS0169 except in the DEM /
            // CONSULTAR_POR_IDENTIFICADOR and PFS / CONSULTA module-process pairs. Adding it here
            // makes the emptiness test below fail, so no facade query is made.
            if (!("DEM".equalsIgnoreCase( infoProceso.getModulo() ) && "CONSULTAR_POR_IDENTIFICADOR".equalsIgnoreCase( infoProceso.getProceso() ) ) && !("PFS".equalsIgnoreCase( infoProceso.getModulo() ) && "CONSULTA".equalsIgnoreCase( infoProceso.getProceso() ) )) {
               if ( tipDoc != null && "A".equalsIgnoreCase( tipDoc ) ) {
                   infoError.addError("ERPFS0169");
               }
            }

               // The query runs only with an empty error map, so errors left by an earlier step of
               // the same process also suppress it and the caller gets the bare InfoPfs built
               // above.
               if(infoError==null || infoError.isEmpty()){
            	
                   info =fachada.ConsultaGenericaPfs(sesionUsuario, infoPfs);
                   List errores = info.getErrores();
                   String sProceso = infoProceso.getProceso();
                   // With PFS_CAMBIO_ID or PFS_AGRUPADA among the facade errors, the five
                   // processes listed (compared case-sensitively) discard the found record and use
                   // a NO_EXISTE_PFS placeholder copied from the request; any other process only
                   // drops PFS_CAMBIO_ID, so PFS_AGRUPADA still reaches the translation below.
                   if (errores.contains("PFS_CAMBIO_ID") || errores.contains("PFS_AGRUPADA")) {
                       if(sProceso.equals("ALTA") ||
                               sProceso.equals("INSCRIPCION_COMPLETA") ||
                               sProceso.equals("INSCRIPCION_ABREVIADA") ||
                               sProceso.equals("INSCRIPCION_OTROS") ||
                               sProceso.equals("INSCRIPCION_SERVICIOS_PREVIOS") ) {
                           info = getInfoPfsInexistente(infoPfs);
                       }
                       else {
                           if (errores.contains("PFS_CAMBIO_ID")) {
                               info.getErrores().remove("PFS_CAMBIO_ID");
                           }
                       }
                   }
                   // FactoriaErrores maps the error codes on info into screen errors in infoError,
                   // using the module, process and key of the current process.
                   FactoriaErrores factoria = new FactoriaErrores(info, infoError
                   , infoProceso.getModulo()
                   , infoProceso.getProceso()
                   , infoProceso.getClave());

                   factoria.getReglasErroresEECC().traduceAErroresPantalla();
               }

           }finally{
               // Runs whether the query succeeded, was skipped or threw, so the facade from the
               // factory call is handed to removeEJB in every case, including when the factory
               // itself failed and fachada is still null.
               UtilsServidor.removeEJB(fachada, logger);
           }
           return info;
   }

   /**
    * Delegates unchanged to consultaPfs(InfoPfs); the short variants below do the same unless a
    * comment says otherwise.
    */
   public InfoPfs consultaDatosPersonalesPfs(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoPfs infoPfs)throws Exception{
       return consultaPfs(infoProceso, sesionUsuario, infoPfs);
   }

   public InfoPfs consultaDatosPersonalesYConfPfs(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoPfs infoPfs)throws Exception{
               return consultaPfs(infoProceso, sesionUsuario, infoPfs);
   }

   public InfoPfs consultaPfsCompDema(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoPfs infoPfs)throws Exception{
               return consultaPfs(infoProceso, sesionUsuario, infoPfs);
   }

    public InfoPfs consultaPfsInscAbre(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoPfs infoPfs)throws Exception{
        return consultaPfs(infoProceso, sesionUsuario, infoPfs);
     }


   public InfoPfs consultaPfsRenovacionAccion(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoPfs infoPfs)throws Exception{
               return consultaPfs(infoProceso, sesionUsuario, infoPfs);
   }

   public InfoPfs consultaRemotoInformePfs(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoPfs infoPfs)throws Exception{

           return consultaPfs(infoProceso, sesionUsuario, infoPfs);
   }

   /**
    * The only wrapper here that goes to consultaLocalPfs, which queries by the three document
    * fields and has no person-code path.
    */
   public InfoPfs consultaLocalInformePfs(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoPfs infoPfs)throws Exception{

           return consultaLocalPfs(infoProceso, sesionUsuario, infoPfs);
   }

   public InfoPfs consultaLocalRemotoInformePfs(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoPfs infoPfs)throws Exception{

           return consultaPfs(infoProceso, sesionUsuario, infoPfs);
   }


   /**
    * Two hops: consultaPfsInscAbre, then consultaPfs.
    */
   public InfoPfs consultaPfsDireccionamiento(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoPfs infoPfs)throws Exception{
       return consultaPfsInscAbre(infoProceso, sesionUsuario, infoPfs);
   }

   /**
    * Two hops: consultaDatosPersonalesPfs, then consultaPfs.
    */
   public InfoPfs consultaPfsRenovacion(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoPfs infoPfs)throws Exception{
       return consultaDatosPersonalesPfs(infoProceso, sesionUsuario, infoPfs);
   }

   /**
    * Returns the demand record for the document in infoDem, or null when infoDem is null or the
    * facade reports getExiste() false. If the facade call throws, tratarExcepciones records the
    * error and the empty InfoDem created at 157 is returned instead of null.
    */
   public InfoDem consultaDemandaPfs(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoDem infoDem) throws Exception {
       InfoDem info = new InfoDem();
       boolean tuxedo = false;

       if(infoDem==null){
           return null;
       }

       String tipoDocumento=(String)infoDem.get("CAM_PFS_TIP_DOC");
       String numeroDocumento=(String)infoDem.get("CAM_PFS_NUM_DOC");
       String letraDocumento=(String)infoDem.get("CAM_PFS_LET_DOC");

       EJBFachadaDemanda fachada=null;
       try{
           fachada=FactoriaDemanda.getFachadaDemanda();
           info=fachada.consultarProSiPers(tipoDocumento,numeroDocumento,letraDocumento, sesionUsuario, infoProceso.getModulo(), infoProceso.getProceso());
           // Both branches of the UtilesReglas connection check yield null, so a missing record
           // gives null whatever that check returns.
           if (!info.getExiste()){
        	   tuxedo = UtilesReglas.conexionTuxedo();
        	   if (tuxedo){
                   info = null;
        	   }
        	   else{
                   info = null;
        	   }
           }
       }catch(Exception e){
           logger.error("consultaDemandaPfs",e);
           tratarExcepciones(infoProceso, e);
       }finally{
           if(fachada!=null){
               fachada.remove();
           }
       }
       return info;
   }

   /**
    * Remote-only variant: the facade's consultarRemoto is called only when the UtilesReglas
    * connection check is true; otherwise, or when the record doesn't exist, the result is null. A
    * thrown exception is recorded by tratarExcepciones and leaves the empty InfoDem from 193 as
    * the result.
    */
   public InfoDem consultaDemandaRemotoParaConf(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoDem infoDem) throws Exception {
       InfoDem info = new InfoDem();
       boolean tuxedo = false;

       if(infoDem==null){
           return null;
       }

       String tipoDocumento=(String)infoDem.get("CAM_PFS_TIP_DOC");
       String numeroDocumento=(String)infoDem.get("CAM_PFS_NUM_DOC");
       String letraDocumento=(String)infoDem.get("CAM_PFS_LET_DOC");

       EJBFachadaDemanda fachada=null;
       try{
           fachada=FactoriaDemanda.getFachadaDemanda();
           tuxedo = UtilesReglas.conexionTuxedo();
           if (tuxedo){
               info=fachada.consultarRemoto(tipoDocumento,numeroDocumento,letraDocumento, sesionUsuario, infoProceso.getModulo(), infoProceso.getProceso());
               if(!info.getExiste()){
                   info = null;
               }
           }
           else{
               info = null;
           }
       }catch(Exception e){
           logger.error("consultaDemandaPfs",e);
           tratarExcepciones(infoProceso, e);
       }finally{
           if(fachada!=null){
               fachada.remove();
           }
       }
       return info;
   }

   /**
    * Returns the duplicate list for the document in infoPfs. The outcomes differ: an empty list
    * for a null request or when the connection check is false (that case also adds EROFE0238),
    * null when the facade throws (nothing is recorded in the error map), and the facade's list
    * otherwise.
    */
   public ArrayList consultarRemotoDuplicados(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoPfs infoPfs) {
       InfoPfs info = null;
       boolean tuxedo = false;
       EJBFachadaPersonaFisica fachada = null;
       ArrayList aLista = new ArrayList();

       // Read before the null test, so the check runs even for a null request.
       tuxedo = UtilesReglas.conexionTuxedo();

       if(infoPfs==null){
           return new ArrayList();
       }

       if (tuxedo){
           try{
                   String tipoDocumento = (String) infoPfs.get("CAM_PFS_TIP_DOC");
                   String numeroDocumento = (String) infoPfs.get("CAM_PFS_NUM_DOC");
                   String letraPfs = (String) infoPfs.get("CAM_PFS_LET_DOC");

                   fachada = FactoriaPersonaFisica.getFachadaPfs();
                   aLista = fachada.consultaDuplicadosPFSSepe(sesionUsuario, tipoDocumento, numeroDocumento,letraPfs);

                   if (logger.isDebugEnabled())
                       logger.debug("aLista en ConsultaPfs:  "+aLista);

               }
               catch(Exception e){
               return null;
           }
           finally{
               UtilsServidor.removeEJB(fachada, logger);
           }

    }
    else{
       infoProceso.getMapaMsgErrores().addError("EROFE0238");
       return new ArrayList();
           }
    return aLista;


   }

   /**
    * Lookup by person code. A null or empty code never reaches the facade and yields a
    * NO_EXISTE_PFS placeholder holding that code. On a facade exception the result is null and
    * tratarExcepciones records the failure.
    */
   public InfoPfs consultaPfs(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, String perCod)throws Exception{
       InfoPfs info = null;
       if (perCod == null || perCod.equals("")){
           InfoPfs infoPfs = new InfoPfs();
           infoPfs.put("CAM_PFS_COD", perCod);
           return getInfoPfsInexistente(infoPfs);
       }
       EJBFachadaPersonaFisica fachada = null;

       try{
           fachada=FactoriaPersonaFisica.getFachadaPfs();
           info =fachada.consultaPersonaFisicaCompleta(sesionUsuario, perCod);
       }catch(Exception e){
           logger.error("consultaPfs",e);
           tratarExcepciones(infoProceso, e);
       }finally{

           // Error translation sits in finally so it also runs after a failed query, when info is
           // still null; it happens before the facade is removed at 302.
           if (logger.isDebugEnabled())
               logger.debug(" ConsultasPfs.consultaPfs: LLamando al traductor de errores ... ");

    	   InfoError infoError     = infoProceso.getMapaMsgErrores();

    	   FactoriaErrores factoria = new FactoriaErrores(info, infoError
    			   , infoProceso.getModulo()
    			   , infoProceso.getProceso()
    			   , infoProceso.getClave());


    	   factoria.getReglasErroresEECC().traduceAErroresPantalla();


           if(fachada!=null){
               fachada.remove();
           }
       }
       return info;
   }

   /**
    * Writes CAM_DEM_EXI_REG into map: "ERPFS0048-" plus the session's ERRORES text for that code,
    * else the same for ERPFS0267, else an empty string. The key is written in all three cases; the
    * return is true only when one of the two codes was found, and ERPFS0048 wins when both are
    * present.
    */
   private boolean mapearErrorMultiple(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, Map map){
       boolean retorno = false;
       String mensajeError = "";
       if (infoProceso.getMapaMsgErrores().contieneError("ERPFS0048")){
           mensajeError = "ERPFS0048-" + sesionUsuario.getElemento("ERRORES", "ERPFS0048", "");
           retorno = true;
       }
       else if (infoProceso.getMapaMsgErrores().contieneError("ERPFS0267")){
           mensajeError = "ERPFS0267-" + sesionUsuario.getElemento("ERRORES", "ERPFS0267", "");
           retorno = true;
       }
       map.put("CAM_DEM_EXI_REG", mensajeError);
       return retorno;
   }

   /**
    * Checks each document in liListaInicial and moves failing ones into alResu as maps holding
    * CAM_DEM_IDE_DEM and CAM_DEM_EXI_REG. liListaInicial must support Iterator.remove, because
    * failing entries are removed in place; passing entries stay in it. Exceptions from consultaPfs
    * stop the loop and reach the caller.
    */
   public void validaListPfsProtegides(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, List liListaInicial, ArrayList alResu, boolean checkRemote) throws Exception {
       HashMap hsResu = null;
       Map dades = null;
       InfoPfs oInfoPfsPantalla = null;
       InfoPfs oInfoPfsDatos = null;

       for (Iterator i = liListaInicial.iterator(); i.hasNext();) {
           dades = (Map) i.next();
           hsResu = new HashMap();
           String tipusDoc = (String) dades.get("CAM_PFS_TIP_DOC");
           String numDoc = (String) dades.get("CAM_PFS_NUM_DOC");
           String letDoc = (String) dades.get("CAM_PFS_LET_DOC");
           oInfoPfsPantalla = new InfoPfs();
           oInfoPfsPantalla.put("CAM_PFS_TIP_DOC",tipusDoc);
           oInfoPfsPantalla.put("CAM_PFS_NUM_DOC",numDoc);
           oInfoPfsPantalla.put("CAM_PFS_LET_DOC",letDoc);
           // Display key, e.g. type "T", number "100" and letter "Z" give "T-100-Z"; a missing
           // part shows as "null" through string concatenation.
           String sDocumento = tipusDoc + "-" + numDoc + "-" + letDoc;
           hsResu.put("CAM_DEM_IDE_DEM",sDocumento);
           oInfoPfsDatos = consultaPfs(infoProceso, sesionUsuario, oInfoPfsPantalla);
           // Any lookup error is examined, but only ERPFS0048 or ERPFS0267 moves the entry; other
           // errors leave it in the list. The map is cleared in both cases so the next document
           // starts with no errors.
           if (!infoProceso.getMapaMsgErrores().isEmpty()) {
               if (mapearErrorMultiple(infoProceso, sesionUsuario, hsResu)){
                   i.remove();
                   alResu.add(hsResu);
               }
               infoProceso.getMapaMsgErrores().clear();
           }
           else if (!oInfoPfsDatos.getExisteLocal() && !checkRemote) {
               i.remove();
               String mensajeError = "ERPFS0048-" + sesionUsuario.getElemento("ERRORES", "ERPFS0048", "");
               hsResu.put("CAM_DEM_EXI_REG", mensajeError);
               alResu.add(hsResu);
           }
       }
   }

   /**
    * Returns an empty list for a null request and null when the facade throws; the log line at 370
    * omits the exception, so the failure shows only through the error code tratarExcepciones adds.
    */
   public List consultaDuplicadosPfs(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoPfs infoPfs)throws Exception{
       List lista = null;

       if(infoPfs==null){
           return new ArrayList();
       }
       EJBFachadaPersonaFisica fachada=null;

       try{
           fachada=FactoriaPersonaFisica.getFachadaPfs();
           lista =fachada.consultaDuplicados(sesionUsuario, infoPfs);
       }catch(Exception e){
           logger.error("consultaDuplicadosPfs");
           tratarExcepciones(infoProceso, e);
       }finally{
           if(fachada!=null){
               fachada.remove();
           }
       }
       return lista;
   }

   /**
    * Local lookup by document type, number and letter. A null request yields a placeholder whose
    * only content is the NO_EXISTE_PFS error. On failure the empty InfoPfs from 381 is returned,
    * or the facade result if the translation step threw after the query.
    */
   public InfoPfs consultaLocalPfs(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoPfs infoPfs)throws Exception{
       InfoPfs infoPFS = new InfoPfs();

       if(infoPfs==null){
           return getInfoPfsInexistente(infoPfs);
       }

       String tipoDocumento=(String)infoPfs.get("CAM_PFS_TIP_DOC");
       String numeroDocumento=(String)infoPfs.get("CAM_PFS_NUM_DOC");
       String letraDocumento=(String)infoPfs.get("CAM_PFS_LET_DOC");

       EJBFachadaPersonaFisica fachada=null;
       try{
           fachada=FactoriaPersonaFisica.getFachadaPfs();
           infoPFS =fachada.consultaPersonaFisicaCompleta(sesionUsuario, tipoDocumento, numeroDocumento, letraDocumento);

           InfoError infoError     = infoProceso.getMapaMsgErrores();

           FactoriaErrores factoria = new FactoriaErrores(infoPFS, infoError
           , infoProceso.getModulo()
           , infoProceso.getProceso()
           , infoProceso.getClave());

           factoria.getReglasErroresEECC().traduceAErroresPantalla();

       }catch(Exception e){
           logger.error("consultaLocalPfs()",e);
           tratarExcepciones(infoProceso, e);
       }finally{
           if(fachada!=null){
               fachada.remove();
           }
       }
       return infoPFS;
   }

    /**
     * Returns the facade's change history for CAM_PFS_COD, or null when the code is null, empty
     * (equalsIgnoreCase("") matches only the empty string) or the facade throws. oInfoPfs must not
     * be null. Failures are only logged, since no process object is passed in to record them.
     */
    public ArrayList consultaLocalHistorialesCambioId(InterfaceSesionUsuario isu, InfoPfs oInfoPfs){
        String perCod = (String)oInfoPfs.get("CAM_PFS_COD");

        if (Debug.isMensajeEnabled())
            Debug.mensaje("PerCod:  "+perCod + "\n");

            if(perCod==null || perCod.equalsIgnoreCase("")){
                return null;
            }
            else{
                EJBFachadaPersonaFisica fachada=null;
                try{
                    fachada=FactoriaPersonaFisica.getFachadaPfs();
                    return fachada.consultaHistorialesCambioDuplicados(isu, perCod);
                }catch(Exception e){
                    logger.error("consultaLocalPfs()",e);
                }finally{
                    UtilsServidor.removeEJB(fachada, logger);
                }
            }

        return null;
    }


    /**
     * Same pattern as consultaLocalHistorialesCambioId but for the facade's
     * consultaPfsCondicionsEspecials; null means a missing code or a failure.
     */
    public ArrayList consultaPfsCondEspe(InterfaceSesionUsuario isu, InfoPfs oInfoPfs){
        String perCod = (String)oInfoPfs.get("CAM_PFS_COD");

        if (Debug.isMensajeEnabled())
            Debug.mensaje("PerCod:  "+perCod + "\n");

            if(perCod==null || perCod.equalsIgnoreCase("")){
                return null;
            }
            else{
                EJBFachadaPersonaFisica fachada=null;
                try{
                    fachada=FactoriaPersonaFisica.getFachadaPfs();
                    return fachada.consultaPfsCondicionsEspecials(isu, perCod);
                }catch(Exception e){
                    logger.error("consultaPfsCondEspe()",e);
                }finally{
                    UtilsServidor.removeEJB(fachada, logger);
                }
            }

        return null;
    }

    /**
     * Needs all three document fields non-null and non-empty, otherwise returns null. The facade
     * call takes type, letter and then number, unlike the type, number, letter order used
     * elsewhere in this class; failures are logged and give null.
     */
    public ArrayList consultaLocalRelacionesCambioIdPfs(InterfaceSesionUsuario isu, InfoPfs oInfoPfs){
        String TIPO = (String)oInfoPfs.get("CAM_PFS_TIP_DOC");
        String LETRA = (String)oInfoPfs.get("CAM_PFS_LET_DOC");
        String DNI = (String)oInfoPfs.get("CAM_PFS_NUM_DOC");

        if (Debug.isMensajeEnabled())
            Debug.mensaje("NIF:  "+TIPO+"-"+DNI+"-"+LETRA);

            if(TIPO==null || LETRA==null || DNI==null || TIPO.equalsIgnoreCase("") || LETRA.equalsIgnoreCase("") || DNI.equalsIgnoreCase("")){
                return null;
            }
            else{
                EJBFachadaPersonaFisica fachada=null;
                try{
                    fachada=FactoriaPersonaFisica.getFachadaPfs();
                    return fachada.consultaRelacionesPfsId(isu, TIPO, LETRA, DNI);
                }catch(Exception e){
                    logger.error("consultaLocalPfs()",e);
                }finally{
                    UtilsServidor.removeEJB(fachada, logger);
                }
            }

        return null;
    }

    /**
     * Looks up several people at once by the identifiers in listaNIFs. Null entries in the facade
     * result are replaced in place by NO_EXISTE_PFS placeholders, so every position holds a
     * record. On failure the result is null, or the partly processed list if the exception came
     * during the loop; tratarExcepciones records the error.
     */
    public List consultaMultipleNombresPfs(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, List listaNIFs)throws Exception{
        List listaPfs=null;
       EJBFachadaPersonaFisica fachada=null;

        try{
               fachada=FactoriaPersonaFisica.getFachadaPfs();
               listaPfs=fachada.obtenerPersonasFisicasPorNifs(sesionUsuario, listaNIFs, infoProceso.getModulo(), infoProceso.getProceso());
               InfoPfs oInfoPfs = null;
               for (int i=0; i<listaPfs.size(); i++){
                   oInfoPfs = (InfoPfs)listaPfs.get(i);

                   if (oInfoPfs==null){
                       // getInfoPfsInexistente(null) copies nothing and returns a record holding
                       // only the NO_EXISTE_PFS error.
                       oInfoPfs = getInfoPfsInexistente(oInfoPfs);
                       listaPfs.set(i, oInfoPfs);
                   }
               }
         }catch(Exception e){
               logger.error("consultaMultipleNombresPfs()",e);
               tratarExcepciones(infoProceso, e);
        }finally{
               if(fachada!=null){
                   fachada.remove();
               }
        }
        return listaPfs;
    }


    /**
     * Same as consultaMultipleNombresPfs but through the facade's obtenerPersonasFisicasPorId.
     */
    public List consultaMultipleNombresPfsPorId(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, List listaNIFs)throws Exception{
        List listaPfs=null;
       EJBFachadaPersonaFisica fachada=null;

        try{
               fachada=FactoriaPersonaFisica.getFachadaPfs();
               listaPfs=fachada.obtenerPersonasFisicasPorId(sesionUsuario, listaNIFs, infoProceso.getModulo(), infoProceso.getProceso());
               InfoPfs oInfoPfs = null;
               for (int i=0; i<listaPfs.size(); i++){
                   oInfoPfs = (InfoPfs)listaPfs.get(i);

                   if (oInfoPfs==null){
                       oInfoPfs = getInfoPfsInexistente(oInfoPfs);
                       listaPfs.set(i, oInfoPfs);
                   }
               }
         }catch(Exception e){
               logger.error("consultaMultipleNombresPfsPorId()",e);
               tratarExcepciones(infoProceso, e);
        }finally{
               if(fachada!=null){
                   fachada.remove();
               }
        }
        return listaPfs;
    }

    /**
     * Exceptions, including a failure to obtain the facade, go straight to the caller; the facade
     * is still removed when it was obtained.
     */
    public boolean existenDuplicadosPfs(InfoPfs infoPfs)throws Exception{
        EJBFachadaPersonaFisica fachada=null;
        boolean existe;

        try{
            fachada=FactoriaPersonaFisica.getFachadaPfs();
            existe = fachada.existenDuplicados(infoPfs);
        }
        finally {
            if(fachada!=null) fachada.remove();
        }
        return existe;
    }

    /**
     * Session-aware variant of the same duplicate check, with the same exception behaviour.
     */
    public boolean existenDuplicadosPfs(InfoPfs infoPfs, InterfaceSesionUsuario isu)throws Exception{
        EJBFachadaPersonaFisica fachada=null;
        boolean existe;

        try{
            fachada=FactoriaPersonaFisica.getFachadaPfs();
            existe = fachada.existenDuplicados(infoPfs, isu);
        }
        finally {
            if(fachada!=null) fachada.remove();
        }
        return existe;
    }

   /**
    * Copies mapaDatos, when given, into a new InfoPfs and attaches the session;
    * consultaPfsDiverses builds each request this way.
    */
   public InfoPfs getInfoPfsConDatos(InterfaceSesionUsuario isu, Map mapaDatos){
       InfoPfs info = new InfoPfs();
       if (mapaDatos != null){
           info.putAll(mapaDatos);
       }
       info.setInterfaceTV(isu);
       return info;
   }

   /**
    * Builds the "not found" result: a copy of mapaDatos with an error list holding only
    * NO_EXISTE_PFS and an empty procedencia. consultaPfs returns it instead of a found record, so
    * callers test the error list rather than null.
    */
   public InfoPfs getInfoPfsInexistente(Map mapaDatos){
       InfoPfs info = new InfoPfs();
       ArrayList aErrores = new ArrayList();
       if (mapaDatos != null){
           info.putAll(mapaDatos);
       }

       aErrores.add("NO_EXISTE_PFS");
       info.setErrores(aErrores);
       info.setProcedencia("");
       return info;
   }

   /**
    * Same placeholder, with the given InterfaceTV attached before the data is copied.
    */
   public InfoPfs getInfoPfsInexistente(Map mapaDatos, InterfaceTV oTV){
       InfoPfs info = new InfoPfs();
       info.setInterfaceTV(oTV);
       ArrayList aErrores = new ArrayList();

       if (mapaDatos != null){
           info.putAll(mapaDatos);
       }

       aErrores.add("NO_EXISTE_PFS");
       info.setErrores(aErrores);
       info.setProcedencia("");
       return info;
   }

   /**
    * Reconciles a document change with local data. The local record is looked up by the document
    * fields of infoPfs; if it exists and existia is true, "ERROR GENERAL REMOTO" is appended to
    * the error list of infoPfs (which must be non-null and mutable), and if it exists and existia
    * is false, its fields are merged into infoPfs, overwriting equal keys. When no local record
    * exists, infoPfs is left unchanged.
    */
   public void trataCambioId(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoPfs infoPfs, boolean existia) throws Exception {
         List errores = infoPfs.getErrores();
         InfoPfs infoLocal = consultaDatosPropiosPfs(infoProceso, sesionUsuario, infoPfs);
         if (infoLocal.getExiste() && existia) {
             errores.add("ERROR GENERAL REMOTO");
         }
         else if (infoLocal.getExiste() && !existia) {
             infoPfs.putAll(infoLocal);
         }
   }

   /**
    * Same shape as consultaLocalPfs but calls the facade's consultaDatosPropios; null handling,
    * error translation and failure results match.
    */
   public InfoPfs consultaDatosPropiosPfs(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoPfs infoPfs)throws Exception{
       InfoPfs infoPFS = new InfoPfs();

       if(infoPfs==null){
           return getInfoPfsInexistente(infoPfs);
       }

       String tipoDocumento=(String)infoPfs.get("CAM_PFS_TIP_DOC");
       String numeroDocumento=(String)infoPfs.get("CAM_PFS_NUM_DOC");
       String letraDocumento=(String)infoPfs.get("CAM_PFS_LET_DOC");

       EJBFachadaPersonaFisica fachada=null;
       try{
           fachada=FactoriaPersonaFisica.getFachadaPfs();
           infoPFS =fachada.consultaDatosPropios(sesionUsuario, tipoDocumento, numeroDocumento, letraDocumento);

           InfoError infoError     = infoProceso.getMapaMsgErrores();

           FactoriaErrores factoria = new FactoriaErrores(infoPFS, infoError
           , infoProceso.getModulo()
           , infoProceso.getProceso()
           , infoProceso.getClave());

           factoria.getReglasErroresEECC().traduceAErroresPantalla();

       }catch(Exception e){
           logger.error("consultaDatosPropiosPfs()",e);
           tratarExcepciones(infoProceso, e);
       }finally{
           if(fachada!=null){
               fachada.remove();
           }
       }
       return infoPFS;
   }


     /**
      * Name search returning a list. With porCaf the three name parts are folded into one CAF
      * value using the TDQPACAF particle table and ap1/ap2 stay null; otherwise the parts are
      * passed separately. An empty result adds IRPFS0012. The facade is obtained before the try,
      * so a failure there reaches the caller with nothing to release; other exceptions also
      * propagate after the facade is removed.
      */
     public List consultaMultiplePorCAFPfs(InterfaceInfoProceso ip, InterfaceSesionUsuario sesionUsuario, String nombre, String primer_apellido, String segundo_apellido, boolean porCaf, boolean soloEnCA, String provincia)throws Exception{

        InfoError mapaErrores = ip.getMapaMsgErrores();
        List listaPfs = null;
      	EJBFachadaPersonaFisica fachada=null;
        String nombreOCaf = null;
        String ap1=null;
        String ap2=null;

        fachada=FactoriaPersonaFisica.getFachadaPfs();
        try{

 		if (porCaf) {
  	      Map hParticulas = sesionUsuario.getElementos("TDQPACAF", null);

		  if (logger.isDebugEnabled()) {
			 logger.debug("hParticulas " + hParticulas);
			 logger.debug("Antes de calculo de caf" + segundo_apellido);
		  }
		  // The last argument is true here and false in consultaMultiplePorNomApe, so the two
		  // searches compute the CAF with different settings.
		  nombreOCaf = UtilesInfo.calculaCAFPfs(primer_apellido, segundo_apellido, nombre, hParticulas, true);
		  if (logger.isDebugEnabled())
			logger.debug(" -----> CAF de la PFS: " + nombreOCaf);
		} else {
			nombreOCaf = nombre;
			ap1 = primer_apellido;
			ap2 = segundo_apellido;
		}
        listaPfs=fachada.consultaPorNombreApellidos(sesionUsuario, nombreOCaf, ap1, ap2, porCaf, provincia, ip.getModulo(), ip.getProceso());
     
        if(listaPfs.isEmpty())
          mapaErrores.addError("IRPFS0012");

        }finally{
         fachada.remove();
        }

        return listaPfs;
     }

     /**
      * Overload that searches with a null provincia.
      */
     public List consultaMultiplePorCAFPfs(InterfaceInfoProceso ip, InterfaceSesionUsuario sesionUsuario, String nombre, String primer_apellido, String segundo_apellido, boolean porCaf, boolean soloEnCA)throws Exception{

    	 return consultaMultiplePorCAFPfs(ip, sesionUsuario, nombre, primer_apellido, segundo_apellido, porCaf, soloEnCA, null);
    	 
	 }
     
    
     /**
      * Exceptions go to tratarExcepciones; callers get whatever listaPfs held when the failure happened.
      * When soloEnCA is true, listaPfs must be non-null and mutable because results are appended
      * to it.
      */
     public List consultaMultiplePorNomApe(InterfaceInfoProceso ip, InterfaceSesionUsuario sesionUsuario,
    		 								String nombre, String primer_apellido, String segundo_apellido,
    		 								String provincia, String fecha_nacimiento, String Sexo, 
    		 								String prov_SS, String num_SS,
    		 								String dig_SS, boolean porCaf, boolean soloEnCA, List listaPfs, String origenConsulta) {
 	
        InfoError mapaErrores = ip.getMapaMsgErrores();
        boolean resultadoValido = true;
      	EJBFachadaPersonaFisica fachada=null;
        String nombreOCaf = null;
        String ap1=null;
        String ap2=null;
    	try {
    	// The CAF is computed only when both soloEnCA and porCaf are true; in every other case the
    	// name parts are passed as given.
    	if (soloEnCA) {
    		
    		if (porCaf) {
    	      Map hParticulas = sesionUsuario.getElementos("TDQPACAF", null);

    		  if (logger.isDebugEnabled()) {
    			 logger.debug("hParticulas " + hParticulas);
    			 logger.debug("Antes de calculo de caf" + segundo_apellido);
    		  }
    		  nombreOCaf = UtilesInfo.calculaCAFPfs(primer_apellido, segundo_apellido, nombre, hParticulas, false);
    		  if (logger.isDebugEnabled())
    			logger.debug(" -----> CAF de la PFS: " + nombreOCaf);
    		} else {
    			nombreOCaf = nombre;
    			ap1 = primer_apellido;
    			ap2 = segundo_apellido;
    		}
    	} else {    		
			nombreOCaf = nombre;
			ap1 = primer_apellido;
			ap2 = segundo_apellido;
    	}

            fachada=FactoriaPersonaFisica.getFachadaPfs();

    		// soloEnCA: the criteria search, which also takes the birth date, sex and the three
    		// *_SS parts, is appended to the caller's list.
    		if (soloEnCA){
    			if (logger.isDebugEnabled())
                    logger.debug("Vamos a llamar a consultaPorNombreApellidosCriterios(). Consulta solo en CA");
    			listaPfs.addAll(fachada.consultaPorNombreApellidosCriterios(sesionUsuario, porCaf, nombreOCaf, ap1, ap2, provincia,
				        fecha_nacimiento, Sexo, prov_SS, num_SS, dig_SS, ip.getModulo(), ip.getProceso()));
    		} else {

			   // Otherwise a second facade search returns a HashMap; it receives origenConsulta
			   // and the caller's listaPfs but not Sexo or the *_SS parts.
			   if (logger.isDebugEnabled())
				 logger.debug("Consulta en SEPE-e");
			   
			   HashMap hmResultado = new HashMap();
			   
			   hmResultado=fachada.consultaPorNombreApellidosCriteriosSepeEE(sesionUsuario, porCaf, nombreOCaf, ap1, ap2, provincia,
		               fecha_nacimiento, origenConsulta, ip.getModulo(), ip.getProceso(), listaPfs);
			   
			   // A missing resultadoValido entry keeps the default true; the list under
			   // AGR_PFS_NOM_APE then replaces listaPfs, so the caller's list object is not the
			   // one returned.
			   Boolean resValido = (Boolean)hmResultado.get("resultadoValido");
			   if (resValido != null) 
			     resultadoValido=resValido.booleanValue();
			   
			   listaPfs = (List)hmResultado.get("AGR_PFS_NOM_APE");
			
			   if (logger.isDebugEnabled())
				   logger.debug("consultaMultiplePorNomApe -> listaPfs:" + listaPfs);
			
			   // Valid and non-empty: compruebaPFsLocal checks the found people against local data
			   // and its list is returned. Valid but empty or null: ERPFS0101 is added. Not valid:
			   // IRPFS0014 is added and the facade list is returned unchecked.
			   if(resultadoValido) {
    			 if (listaPfs != null && listaPfs.size()>0) {
    				 if (logger.isDebugEnabled())
                         logger.debug("listaPfs != null) && (listaPfs.size()");
    		
    			     if (logger.isDebugEnabled())
                        logger.debug("Consulta en Local");
    			   
    		         listaPfs = fachada.compruebaPFsLocal(sesionUsuario, listaPfs);
                 } else {
        			mapaErrores.addError("ERPFS0101");
                 }
    		  }
    		   else{
    			   if (logger.isDebugEnabled())
    				   logger.debug("superat el màxim");
    			  	
         			mapaErrores.addError("IRPFS0014");
    		   }
    		}
	   } catch (Exception ex)
	   {
		   if (logger.isDebugEnabled())
	          logger.debug("ERROR" + ex);
		   tratarExcepciones(ip, ex);
	   }
	   finally{
	         // A failure while removing the facade is logged at debug level only, so it doesn't
	         // replace the result or add an error.
	         if(fachada!=null){
	             try{
	               fachada.remove();
	         }
	         catch(Exception e){
                 Logger l = Logger.getLogger(this.getClass().getName());
                 if(l.isDebugEnabled()) l.debug(ConsultasPfs.class.getName()+"| "+e.getMessage());
                }
	      }
	   }
     
	   return listaPfs;
     }


    /**
     * Looks up the new document (the *_NUE fields) in the change history and returns the person
     * code from the facade; 0 is returned when the facade throws, after tratarExcepciones records
     * it.
     */
    public int existeIdPfsEnHistorial(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario isu, InfoPfs oInfoPfs )throws Exception{

        EJBFachadaPersonaFisica fachada=null;
        int per_cod = 0;
        try{
            fachada=FactoriaPersonaFisica.getFachadaPfs();

            String tipo = (String)oInfoPfs.get("CAM_PFS_TIP_DOC_NUE");
            String numero = (String)oInfoPfs.get("CAM_PFS_NUM_DOC_NUE");
            String letra = (String)oInfoPfs.get("CAM_PFS_LET_DOC_NUE");
            per_cod = fachada.existeIdPfsEnHistorial(isu,tipo,numero,letra);
       }catch(Exception e){
           logger.error("existeIdPfsEnHistorial()",e);
           tratarExcepciones(infoProceso, e);
       }finally{
           if(fachada!=null){
               fachada.remove();
           }
       }
       return per_cod;
    }

    /**
     * Converts a failure into screen errors on infoProceso. A DatosException adds an empty data
     * map plus ERPFS0070 when its message is INDICADORES_DIFERENTES, otherwise ERPFS0049; any
     * other exception adds ERPFS0049 and a null data entry. It doesn't rethrow, so callers
     * continue with whatever result they held.
     */
    public void tratarExcepciones(InterfaceInfoProceso infoProceso,Exception e){

        if(e instanceof DatosException){
            DatosException de=(DatosException)e;
            if (logger.isDebugEnabled())
                logger.debug("Salida error de procesarConsultaa");

                infoProceso.addDatos(new HashMap());
                if("INDICADORES_DIFERENTES".equals(de.getMensaje())){
                    infoProceso.getMapaMsgErrores().addError("ERPFS0070");
                }else if("NO EXISTEN INDICADORES".equals(de.getMensaje())){
                    infoProceso.getMapaMsgErrores().addError("ERPFS0049");
                }else{
                    infoProceso.getMapaMsgErrores().addError("ERPFS0049");
                }

        }else{
            if (logger.isDebugEnabled())
                logger.debug("Salida error de procesarConsulta");

                infoProceso.getMapaMsgErrores().addError("ERPFS0049");
                infoProceso.addDatos(null);
        }
    }

    /**
     * Queries each map in datos and returns one InfoPfs per item that completed without an
     * exception. A separate InfoProceso copy collects per-item errors, so the caller's error map
     * only receives exception reports. Items that throw are reported through tratarExcepciones on
     * oInfoProceso and skipped, so the output can be shorter than datos; a failure obtaining the
     * facade at 866 leaves it empty.
     */
    public ArrayList emitirDarde(InterfaceInfoProceso oInfoProceso, InterfaceSesionUsuario isu,ArrayList datos)throws Exception{
        EJBFachadaPersonaFisica fachada=null;
        ArrayList listaDarde = new ArrayList();

        try{
            fachada=FactoriaPersonaFisica.getFachadaPfs();
            InterfaceInfoProceso iip = new InfoProceso(oInfoProceso.getModulo(),oInfoProceso.getProceso(),oInfoProceso.getAccion(),oInfoProceso.getClave(),isu);
            InfoPfs oInfoPfs;
            InfoPfs voidInfoPfs = new InfoPfs();
            voidInfoPfs.setInterfaceTV(isu);

            for(int i=0; i<datos.size(); i++){
                try{
                    // Cloning the template gives each item its own InfoPfs already carrying the
                    // session; the item's map is then merged over it.
                    oInfoPfs = (InfoPfs) voidInfoPfs.clone();
                    oInfoPfs.putAll((Map)datos.get(i));
                    // Clearing before each query means mapearErrorMultiple sees only this item's
                    // errors.
                    iip.getMapaMsgErrores().clear();
                    oInfoPfs = consultaPfsCompDema(iip, isu, oInfoPfs);
                    // Stores the ERPFS0048 or ERPFS0267 text, or an empty string, under
                    // CAM_DEM_EXI_REG on the returned record; the boolean result is not used.
                    mapearErrorMultiple(iip, isu, oInfoPfs);
                    listaDarde.add(oInfoPfs);
                }catch(Exception e){

                    if (logger.isDebugEnabled())
                        logger.debug("Error en consulta emitirDarde-PFS");
                    tratarExcepciones(oInfoProceso, e);

                }
            }

        }catch(Exception e){

            logger.error("emitirDarde()",e);
            tratarExcepciones(oInfoProceso, e);

        }finally{
            if(fachada!=null){
                fachada.remove();
            }
        }
        return listaDarde;
    }


      /**
       * Returns an empty list when the query fails, after tratarExcepciones reports the failure.
       */
      public List consultaParametrosBusquedaSepeE(InterfaceInfoProceso ip, InterfaceSesionUsuario sesionUsuario, String moduloOrigen)
      {
    	 List listaPfsParam = new ArrayList();
         EJBFachadaPersonaFisica fachada=null;

        try {
         fachada=FactoriaPersonaFisica.getFachadaPfs();

            if (logger.isDebugEnabled())
               logger.debug("Vamos a llamar a consultaParamBusquedaSepeE");

            // If the facade returns null, null is returned rather than the empty list from 908.
            listaPfsParam = fachada.consultaParamBusquedaSepeE(sesionUsuario, moduloOrigen);

        } catch (Exception ex)
        {
            if (logger.isDebugEnabled())
               logger.debug("ERROR" + ex);
            tratarExcepciones(ip, ex);
        }
        finally
        {
            UtilsServidor.removeEJB(fachada, logger);
        }

        return listaPfsParam;
      }

      /**
       * Reads person records from a text file and keeps those matching the optional filters in the
       * first map of the "aParametresConsulta" list in ip.getDatos(0). Missing process data or an
       * empty parameter list throws and is handled by tratarExcepciones, returning the records
       * collected so far. A null reader, meaning the file was not found, adds ERPFS0115.
       */
      public List leerFicheroConsNomApe(InterfaceInfoProceso ip, InterfaceSesionUsuario sesionUsuario, String ruta)
      {

         List PFconsultadas = new ArrayList();
         ServiciosPersonaFisica oServPfs = new ServiciosPersonaFisica();
         BufferedReader br = null;

         InfoComunicaciones ocurrenciaPF     = null;
         EJBFachadaPersonaFisica fachada=null;

         try {

        	 HashMap hDatosPantalla=(HashMap)ip.getDatos(0);
        	 ArrayList aInfoParamPfs = (ArrayList)hDatosPantalla.get("aParametresConsulta");
        	 HashMap hDatosParam =(HashMap) aInfoParamPfs.get(0);

        	 // Each filter left null accepts every record; a filter that is set must match
        	 // exactly.
        	 String  sDataNaixement=(String)hDatosParam.get("CAM_PFS_FEC_NAC_LLI");
            Fecha fDataNaixement=null;
            if(sDataNaixement!=null)
               fDataNaixement=new Fecha(sDataNaixement);
             String sSexe=(String)hDatosParam.get("CAM_PFS_SEX_LLI");
             String sSegSoc=(String)hDatosParam.get("CAM_PFS_SSO_LLI");

            if (logger.isDebugEnabled()) {
                  logger.debug("Ruta: " + ruta);
                   }

            // The path is split at its first "/". For example, "dir/fich" reads ("dir",
            // "/fich.txt"). A path without "/" throws, and the exception goes to tratarExcepciones
            // below, leaving the list empty.
            br = T3Util.leeFichero(ruta.substring(0,ruta.indexOf("/")),ruta.substring(ruta.indexOf("/")) + ".txt");

              if (br!=null){
                   if (logger.isDebugEnabled()) {
                         logger.debug("br != null");
                          }

                  // Each line holds two blocks, read from the Datos built from the line at the
                  // fixed offsets 0 and 24.
                  final int cteBloque0 = 0;
                  final int cteBloque1 = 24;
                  Datos datos=null;
                  Bloque0PF bloque0=null;
                  Bloque1PF bloque1=null;
                  String line = br.readLine();

                  // Reading stops at end of file or at the first empty line, so records after a
                  // blank line are ignored.
                  while (line != null && line.length() > 0) {
                    datos = new Datos(line);
                    bloque0 = Bloque0PF.obten(datos, cteBloque0);
                    bloque1 = Bloque1PF.obten(datos, cteBloque1);

                    ocurrenciaPF = oServPfs.construyePersonaFisica(bloque0, bloque1);

                       // Records whose IND_NIV_00 is absent or the literal text "null" are skipped
                       // before any filter is applied.
                       if (ocurrenciaPF.get("IND_NIV_00")!=null && !"null".equals(ocurrenciaPF.get("IND_NIV_00"))){

                          // Built in the same shape as the filter value, e.g. parts "08",
                          // "1234567" and "89" give "08-1234567-89"; a missing part appears as
                          // "null".
                          String sSegSocOcurrencia=(String)ocurrenciaPF.get("CAM_PFS_SSO_PRO");
                          sSegSocOcurrencia += "-"+ocurrenciaPF.get("CAM_PFS_SSO_NUM");
                          sSegSocOcurrencia += "-"+ ocurrenciaPF.get("CAM_PFS_SSO_DIG");

                         Fecha fDataNaixementOcurrencia=new Fecha((String)ocurrenciaPF.get("CAM_PFS_FEC_NAC"));

                         // Dates match when comparaFechas returns 0; a set date filter rejects
                         // records whose date is null.
                         if ((fDataNaixement==null)||((fDataNaixementOcurrencia!=null)&&(fDataNaixement.comparaFechas(fDataNaixementOcurrencia)==0))){
                        if ((sSexe==null)||(sSexe.equals(ocurrenciaPF.get("CAM_PFS_SEX")))){
                          if ((sSegSoc==null)||(sSegSoc.equals(sSegSocOcurrencia))){
                        PFconsultadas.add(ocurrenciaPF);
                         }
                        }
                       }

                   }

                 line = br.readLine();
               }

              if (logger.isDebugEnabled())
                   logger.debug("Consulta en Local en leerFicheroConsNomApe");

               // The facade is obtained only after reading, so removeEJB in finally receives null
               // when the file was missing or reading failed.
               fachada=FactoriaPersonaFisica.getFachadaPfs();
               PFconsultadas = fachada.compruebaPFsLocal(sesionUsuario, PFconsultadas);

               } else {
                 if (logger.isDebugEnabled())
                         logger.debug("br es NULL --> No existeix el fitxer");

                ip.getMapaMsgErrores().addError("ERPFS0115");


              }


        }catch(Exception ex){
          if (logger.isDebugEnabled()) {
           logger.debug("ERROR" + ex);
            }
          tratarExcepciones(ip, ex);
        }finally{
          UtilsServidor.removeEJB(fachada, logger);
          // The reader is closed after the facade is released; a close failure is logged and
          // leaves the result unchanged.
          try{
            if (br!=null) br.close();
          }catch(Exception e){
            logger.error("leerFicheroConsNomApe()", e);
          }
        }


      return PFconsultadas;

      }


   /**
    * Same loop as emitirDarde without a query: each item is cloned from the session template,
    * merged with its map and given a CAM_DEM_EXI_REG entry by mapearErrorMultiple against the
    * error map cleared just before. Items that throw are reported on oInfoProceso and left out.
    */
   public ArrayList emitirPin(InterfaceInfoProceso oInfoProceso, InterfaceSesionUsuario isu,ArrayList datos)throws Exception{
       EJBFachadaPersonaFisica fachada=null;
       ArrayList listaPin = new ArrayList();

       try{
           fachada=FactoriaPersonaFisica.getFachadaPfs();
           InterfaceInfoProceso iip = new InfoProceso(oInfoProceso.getModulo(),oInfoProceso.getProceso(),oInfoProceso.getAccion(),oInfoProceso.getClave(),isu);
           InfoPfs oInfoPfs;
           InfoPfs voidInfoPfs = new InfoPfs();
           voidInfoPfs.setInterfaceTV(isu);

           for(int i=0; i<datos.size(); i++){
               try{
                   oInfoPfs = (InfoPfs) voidInfoPfs.clone();
                   oInfoPfs.putAll((Map)datos.get(i));
                   iip.getMapaMsgErrores().clear();
                   mapearErrorMultiple(iip, isu, oInfoPfs);
                   listaPin.add(oInfoPfs);
               }catch(Exception e){
                   if (logger.isDebugEnabled())
                       logger.debug("Error en consulta emitirPin-PFS");
                   tratarExcepciones(oInfoProceso, e);
               }
           }
       }catch(Exception e){
           logger.error("emitirPin()",e);
           tratarExcepciones(oInfoProceso, e);
       }finally{
           if(fachada!=null){
               fachada.remove();
           }
       }
       return listaPin;

   }

   /**
    * Group search by the criteria map. The facade result must be an ArrayList because of the cast;
    * any exception, a cast failure included, is recorded by tratarExcepciones and the empty list
    * from 1079 is returned.
    */
   public ArrayList<InfoPfs> consultaMultiplePorColectivos(InterfaceInfoProceso ip, InterfaceSesionUsuario sesionUsuario, HashMap<String, Object> hmCriteris)throws Exception{

      ArrayList < InfoPfs > listaPfs = new ArrayList();
      EJBFachadaPersonaFisica fachada = null;

     try {
      fachada=FactoriaPersonaFisica.getFachadaPfs();
         if (logger.isDebugEnabled())
            logger.debug("Vamos a llamar a consultaPfsPorColectivos" );

         listaPfs = (ArrayList)fachada.consultaPfsPorColectivos(hmCriteris,sesionUsuario);

     } catch (Exception ex)
     {
         if (logger.isDebugEnabled())
            logger.debug("ERROR" + ex);
         tratarExcepciones(ip, ex);
     }
     finally
     {
         UtilsServidor.removeEJB(fachada, logger);
     }

     return listaPfs;
   }


   /**
    * Looks up one person grouping and returns the same InfoProceso carrying the outcome. Facade
    * errors are translated by TraductorEAI into rule errors; zero groupings adds ERPFS0218 and
    * more than one adds ERPFS0219. Exactly one replaces the process data with a single map holding
    * it under AGR_AGRUPACION_PF.
    */
   public InterfaceInfoProceso consultarAgrupacio(InterfaceInfoProceso oInfoProceso, InterfaceSesionUsuario oSesionUsuario, InfoAgrupacionPFS oAgruPfs)
   {
   	EJBFachadaPersonaFisica ejbPFS = null;
    Map hDatos = null;
    InfoError infoError = oInfoProceso.getMapaMsgErrores();
    InfoList oInfoList = null;
    TraductorEAI traductor = null;
    List errores = null;
    Entidades ent = null;
    InfoAgrupacionPFS iAgru = null;
    String etgId = "";

    try{
        if (logger.isDebugEnabled())
        logger.debug("consultarAgrupacio");

        ejbPFS = FactoriaPersonaFisica.getFachadaPfs();
        oInfoList = ejbPFS.agrupacionConsultaLocal(oSesionUsuario, oAgruPfs);
        if ( oInfoList.getErrores() != null && !oInfoList.getErrores().isEmpty() ) {
          traductor = TraductorEAI.getInstancia();
          errores = traductor.traduceListaErroresDatosAReglas( oInfoList.getErrores(), oInfoProceso.getModulo(), oInfoProceso.getProceso(), oInfoProceso.getClave(), null);
          if ( errores != null ) {
        	  infoError.addError(errores);
         }
        }else{

        	if (oInfoList.getLista() == null || oInfoList.getLista().isEmpty()){
        		infoError.addError( "ERPFS0218" );
        	}else{
        		if (oInfoList.getLista().size() > 1){
        			infoError.addError( "ERPFS0219" );
        		}else{

        			hDatos = new HashMap();

        			iAgru = (InfoAgrupacionPFS)oInfoList.getLista().get(0);
        			etgId = (String)iAgru.get("CAM_ETG_ID_SOL_AGRU");
        			// When CAM_ETG_ID_SOL_AGRU is set, the code Entidades returns for it is added
        			// to the grouping as CAM_ETG_COD_SOL_AGRU.
        			if (etgId != null){
	            			ent = new Entidades();
	            			iAgru.put("CAM_ETG_COD_SOL_AGRU",ent.obtenerCodigoEntidadGestora(etgId));
        			}
        			hDatos.put("AGR_AGRUPACION_PF",iAgru);
        			// Cleared before adding, so getDatos(0) is the grouping map afterwards.
        			oInfoProceso.getDatos().clear();
        			oInfoProceso.addDatos(hDatos);
        		}
        	}
        }

   } catch (Exception e)
   {
     // getDatos(0) is read for the log message before the data list is cleared; the caller then
     // finds an empty data list and ERPFS0049.
     logger.error("consultarAgrupacio()" + ". Excepción.\n oInfoProceso.getDatos(0):"
                          + oInfoProceso.getDatos(0));

     oInfoProceso.getDatos().clear();
     infoError.setInterfaceTV(oSesionUsuario);
     infoError.addError("ERPFS0049");

   }finally{
	   if(ejbPFS!=null){
	         try{
	        	 ejbPFS.remove();
            }
            catch(Exception e){
                Logger l = Logger.getLogger(this.getClass().getName());
                if(l.isDebugEnabled()) l.debug(ConsultasPfs.class.getName()+"| "+e.getMessage());
               }
	   }
   }

   return oInfoProceso;
   }

  /**
   * Exceptions, including a failure to obtain the facade, reach the caller; the facade is removed
   * when it was obtained.
   */
  public boolean existeCodigoSeguridadSocialPfs(InfoPfs infoPfs, InterfaceSesionUsuario isu)throws Exception{
     EJBFachadaPersonaFisica fachada=null;
     boolean existe;

     try{
        fachada=FactoriaPersonaFisica.getFachadaPfs();
        existe = fachada.existeCodigoSeguridadSocial(infoPfs, isu);
     }
     finally {
        if(fachada!=null) fachada.remove();
     }
     return existe;
  }


 /**
  * Returns true for any module, process and key.
  */
 private boolean isModProPfsAcces(String modulo, String proceso, String clave)
 {
   return true;
 }

 /**
  * Runs consultaPfs for each map in datos and returns the results in order. After each query the
  * codes under CAM_ERR are copied onto the request InfoPfs built for that item, then the error map
  * is cleared so codes don't carry into the next item. Items that throw are reported through
  * tratarExcepciones and left out of the list.
  */
 public ArrayList consultaPfsDiverses(InterfaceInfoProceso oInfoProceso, InterfaceSesionUsuario isu, ArrayList datos)	throws Exception {
	 ArrayList listaInfoPf = new ArrayList();

	 try {
	     InfoPfs oInfoPfs = new InfoPfs();
	     oInfoPfs.setInterfaceTV(isu);
	     ArrayList alDades = new ArrayList();
	     
	     for (int i = 0; i < datos.size(); i++) {
	             try {
	                 oInfoPfs = getInfoPfsConDatos(isu, (Map) datos.get(i));
	                 listaInfoPf.add(consultaPfs(oInfoProceso, isu, oInfoPfs));
				 	
				 	if (!oInfoProceso.getMapaMsgErrores().isEmpty()) {
				 		InfoError ie = oInfoProceso.getMapaMsgErrores();
				 		if (logger.isDebugEnabled())
				 			logger.debug("ie:" + ie);
				 		List codErrors = (List) ie.get("CAM_ERR");
				 		if (logger.isDebugEnabled())
				 			logger.debug("codErrors:" + codErrors);
				 		if (codErrors != null && !codErrors.isEmpty()) {
				 			oInfoPfs.setErrores(codErrors);
	                    }
	                }

	                oInfoProceso.getMapaMsgErrores().clear();
	             } catch (Exception e) {
	                 if (logger.isDebugEnabled())
	                 	logger.debug("Error en consulta consultaPfs_Diverses");
	                 tratarExcepciones(oInfoProceso, e);
	             }
	     }
	
	 } catch (Exception e) {
	
	     logger.error("consultaPfs_Diverses ", e);
	     tratarExcepciones(oInfoProceso, e);
	
	 }
	
	 return listaInfoPf;
	
 }



}
