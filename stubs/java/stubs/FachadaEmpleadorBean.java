package stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.intermediacion.clases.DatosException;
import net.intermediacion.clases.fecha.Fecha;
import net.intermediacion.clases.fecha.FechaException;
import net.intermediacion.empleador.EJBFachadaEmpleador;
import net.obj.InfoEpl;

/**
 * STAND-IN: sustituye al bean de la fachada de empleadores (EJBFachadaEmpleador) del servidor de
 * aplicaciones. Trabaja en memoria sobre Almacen.LOCAL (metodos sin sufijo) y Almacen.SEPE
 * (metodos SepeE).
 * <br>
 * Tablas que usa: EPL, EPR y OFE de LOCAL; EPL, EPR e ID_NUEVO_EPL de SEPE. Tablas propias, en
 * LOCAL, con cualquier clave y leidas en orden de alta:
 * <ul>
 * <li>HIST_NIF_EPL: cambios de identificador de empresario de las cuentas; cada fila lleva la
 * fecha del cambio en CAM_HIS_FEC (dd/MM/yyyy) y los campos que se quieran devolver.</li>
 * <li>HIST_CCC_EPL: cambios de cuenta de cotizacion; igual, con la fecha en CAM_HIS_FEC.</li>
 * </ul>
 * Las entradas de respuesta (ERRORES, PROCEDENCIA, EXISTE_LOCAL, CONFIDENCIALIDAD,
 * ESTADO_OPERACION, EMPL_COD_RET, CAM_EPL_IND_OFE, CAM_EPL_FEC_REF) no se guardan nunca.
 * <br>
 * Como el almacen guarda EPL solo por cuenta, la cuenta provisional 0000-00-0000000 es un unico
 * registro para todos los empresarios.
 */
public class FachadaEmpleadorBean extends BeanBase implements EJBFachadaEmpleador {

  private static final String EPL = "EPL";

  private static final String NO_EXISTE_EPL = "NO_EXISTE_EPL";

  private static final String[] CAMPOS_RESPUESTA = {"ERRORES", "PROCEDENCIA", "EXISTE_LOCAL", "CONFIDENCIALIDAD",
    "ESTADO_OPERACION", "EMPL_COD_RET", "CAM_EPL_IND_OFE", "CAM_EPL_FEC_REF"};

  private static final String[] CAMPOS_ID_NUEVO = {"CAM_EPL_REG_COT", "CAM_EPL_PRO_COT", "CAM_EPL_NUM_SEC", "CAM_EPR_IDE",
    "ESTADO_OPERACION"};

  /**
   * Cierto si la cuenta esta en la tabla local EPL.
   */
  public boolean existeEmpleador(String regimen, String provincia, String numero) {
    return Almacen.LOCAL.existe(EPL, Almacen.claveEpl(regimen, provincia, numero));
  }

  /**
   * Cierto si la cuenta esta en local y, si se da identificador, es de ese empresario.
   */
  public boolean existeEmpleador(String regimen, String provincia, String numero, String identificadorEpr) {
    Map registro = Almacen.LOCAL.lee(EPL, Almacen.claveEpl(regimen, provincia, numero));
    return registro != null && (identificadorEpr == null || identificadorEpr.equals(registro.get("CAM_EPR_IDE")));
  }

  /**
   * Lectura local de la cuenta de infoEpl (NO_EXISTE_EPL si no esta).
   */
  public InfoEpl consultaEmpleador(InterfaceSesionUsuario isu, InfoEpl infoEpl) {
    return local(Almacen.LOCAL.lee(EPL, clave(infoEpl)));
  }

  /**
   * Lectura local de la cuenta tal como estaba en la fecha CAM_EPL_FEC_REF: NO_EXISTE_EPL si no
   * esta o aun no se habia incorporado; EPL_DESACTIVADO_EN_FECHA si ya tenia fecha de baja.
   */
  public InfoEpl consultaEmpleadorEnFecha(InterfaceSesionUsuario isu, InfoEpl infoEpl) throws DatosException {
    Fecha referencia = fecha(infoEpl.get("CAM_EPL_FEC_REF"));
    if (referencia == null) {
      throw new DatosException("FALTA CAMPO OBLIGATORIO", "CAM_EPL_FEC_REF");
    }
    Map registro = Almacen.LOCAL.lee(EPL, clave(infoEpl));
    if (registro != null && compara(fecha(registro.get("CAM_EPL_FEC_INC_SEP")), referencia) > 0) {
      registro = null;
    }
    InfoEpl respuesta = local(registro);
    if (registro != null) {
      respuesta.put("CAM_EPL_FEC_REF", infoEpl.get("CAM_EPL_FEC_REF"));
      Fecha baja = fecha(registro.get("CAM_EPL_FEC_DES"));
      if (baja != null && baja.comparaFechas(referencia) <= 0) {
        respuesta.addError("EPL_DESACTIVADO_EN_FECHA");
      }
    }
    return respuesta;
  }

  /**
   * Lectura en SEPE de la cuenta. Preguntada por un par cuenta/identificador antiguo
   * (ID_NUEVO_EPL), contesta el registro nuevo con IDENTIFICADOR_NUEVO_EPL y el ESTADO_OPERACION
   * del cambio; si no, el registro tal cual (si es de ese empresario) con ESTADO_OPERACION "0".
   */
  public InfoEpl consultaEmpleadorSepeE(InterfaceSesionUsuario isu, String regimen, String provincia, String numero,
    String identificadorEpr) {
    InfoEpl respuesta = new InfoEpl();
    if (enlaceCaido()) {
      return (InfoEpl) respuestaSepe(respuesta, null, NO_EXISTE_EPL);
    }
    String claveEpl = Almacen.claveEpl(regimen, provincia, numero);
    Map idNuevo = identificadorEpr == null ? null : Almacen.SEPE.lee("ID_NUEVO_EPL", claveEpl + "/" + identificadorEpr);
    if (idNuevo != null) {
      Map registro =
        Almacen.SEPE.lee(EPL, Almacen.claveEpl(idNuevo.get("CAM_EPL_REG_COT"), idNuevo.get("CAM_EPL_PRO_COT"), idNuevo
          .get("CAM_EPL_NUM_SEC")));
      respuestaSepe(respuesta, registro, NO_EXISTE_EPL);
      if (registro != null) {
        for (int i = 0; i < CAMPOS_ID_NUEVO.length; i++) {
          respuesta.put(CAMPOS_ID_NUEVO[i], idNuevo.get(CAMPOS_ID_NUEVO[i]));
        }
        respuesta.addError("IDENTIFICADOR_NUEVO_EPL");
      }
      return respuesta;
    }
    Map registro = Almacen.SEPE.lee(EPL, claveEpl);
    if (registro != null && identificadorEpr != null && !identificadorEpr.equals(registro.get("CAM_EPR_IDE"))) {
      registro = null;
    }
    respuestaSepe(respuesta, registro, NO_EXISTE_EPL);
    if (registro != null) {
      respuesta.put("ESTADO_OPERACION", "0");
    }
    return respuesta;
  }

  /**
   * Lectura local de la cuenta con CAM_EPL_IND_OFE "S"/"N": si hay ofertas locales de esa cuenta.
   */
  public InfoEpl consultaGestionCC(InterfaceSesionUsuario isu, InfoEpl infoEpl) {
    Map registro = Almacen.LOCAL.lee(EPL, clave(infoEpl));
    InfoEpl respuesta = local(registro);
    if (registro != null) {
      respuesta.put("CAM_EPL_IND_OFE", tieneOfertas(registro) ? "S" : "N");
    }
    return respuesta;
  }

  /**
   * Las cuentas locales (LISTA_EPL) de los empresarios de LISTA_NIF, en el orden de la lista.
   */
  public InfoEpl consultaListaNif(InterfaceSesionUsuario isu, InfoEpl infoEpl) throws DatosException {
    List nifs = (List) infoEpl.get("LISTA_NIF");
    if (nifs == null) {
      throw new DatosException("FALTA CAMPO OBLIGATORIO", "LISTA_NIF");
    }
    List cuentas = new ArrayList();
    for (int i = 0; i < nifs.size(); i++) {
      cuentas.addAll(cuentasDe(Almacen.LOCAL, nifs.get(i)));
    }
    InfoEpl respuesta = new InfoEpl();
    respuesta.put("LISTA_NIF", new ArrayList(nifs));
    respuesta.put("LISTA_EPL", cuentas);
    respuesta.setProcedencia("PROCEDENCIA_CCAA");
    return respuesta;
  }

  /**
   * Filas de HIST_NIF_EPL con CAM_HIS_FEC entre inicio y fin (incluidas), hasta limite filas.
   */
  public List<Map<String, Object>> consultaHistoricoEplEprByFecha(InterfaceSesionUsuario isu, Fecha inicio, Fecha fin,
    String limite) {
    return historico("HIST_NIF_EPL", inicio, fin, limite);
  }

  /**
   * Filas de HIST_CCC_EPL con CAM_HIS_FEC entre inicio y fin (incluidas), hasta limite filas.
   */
  public List<Map<String, Object>> consultHistoricoCCCEmpleadorByFecha(InterfaceSesionUsuario isu, Fecha inicio, Fecha fin,
    String limite) {
    return historico("HIST_CCC_EPL", inicio, fin, limite);
  }

  /**
   * Lectura local de la ultima cuenta incorporada del empresario (NO_EXISTE_EPL si no tiene).
   */
  public InfoEpl getUltimaCuentaCotizacion(InterfaceSesionUsuario isu, String identificadorEpr) {
    return local(ultimaCuenta(Almacen.LOCAL, identificadorEpr));
  }

  /**
   * Lo mismo en SEPE: NO_EXISTE_EPR si el empresario no esta alli, EPR_NO_CUENTAS_COT si no tiene
   * cuentas.
   */
  public InfoEpl consultaUltimaCuentaCotizacionSepeE(InterfaceSesionUsuario isu, String identificadorEpr) {
    InfoEpl respuesta = new InfoEpl();
    if (enlaceCaido()) {
      return (InfoEpl) respuestaSepe(respuesta, null, NO_EXISTE_EPL);
    }
    if (identificadorEpr == null || !Almacen.SEPE.existe("EPR", identificadorEpr)) {
      return (InfoEpl) respuestaSepe(respuesta, null, "NO_EXISTE_EPR");
    }
    Map registro = ultimaCuenta(Almacen.SEPE, identificadorEpr);
    respuestaSepe(respuesta, registro, "EPR_NO_CUENTAS_COT");
    if (registro == null) {
      respuesta.put("CAM_EPR_IDE", identificadorEpr);
    } else {
      respuesta.put("ESTADO_OPERACION", "0");
    }
    return respuesta;
  }

  /**
   * Las cuentas locales del empresario, como lecturas locales.
   */
  public List getCuentasCotizacionEpr(InterfaceSesionUsuario isu, String identificadorEpr) {
    return cuentasDe(Almacen.LOCAL, identificadorEpr);
  }

  /**
   * Alta local: NO_EXISTE_EPR si el empresario no esta en local, EXISTE_EPL si la cuenta ya esta;
   * si no, la guarda y la contesta leida.
   */
  public InfoEpl altaEmpleador(InterfaceSesionUsuario isu, InfoEpl infoEpl) throws DatosException {
    String clave = claveObligatoria(infoEpl);
    Object identificador = infoEpl.get("CAM_EPR_IDE");
    if (identificador == null || !Almacen.LOCAL.existe("EPR", identificador.toString())) {
      return rechazo(infoEpl, "NO_EXISTE_EPR", false);
    }
    if (Almacen.LOCAL.existe(EPL, clave)) {
      return rechazo(infoEpl, "EXISTE_EPL", true);
    }
    Almacen.LOCAL.guarda(EPL, clave, datos(infoEpl));
    return local(Almacen.LOCAL.lee(EPL, clave));
  }

  /**
   * Activacion local: NO_EXISTE_EPL si no esta, EPL_YA_ACTIVO si no tiene fecha de baja; si no,
   * guarda los datos dados sin fecha de baja.
   */
  public InfoEpl activaEmpleador(InterfaceSesionUsuario isu, InfoEpl infoEpl) throws DatosException {
    String clave = claveObligatoria(infoEpl);
    Map registro = Almacen.LOCAL.lee(EPL, clave);
    if (registro == null) {
      return rechazo(infoEpl, NO_EXISTE_EPL, false);
    }
    if (sinBaja(registro)) {
      return rechazo(infoEpl, "EPL_YA_ACTIVO", true);
    }
    return guardaActiva(clave, registro, infoEpl);
  }

  /**
   * Alta activa en local de una cuenta que viene de SEPE, o activacion si esta desactivada
   * (EPL_YA_ACTIVO si esta activa).
   */
  public InfoEpl altaActivacionEmpleador(InterfaceSesionUsuario isu, InfoEpl infoEpl) throws DatosException {
    String clave = claveObligatoria(infoEpl);
    Map registro = Almacen.LOCAL.lee(EPL, clave);
    if (registro != null && sinBaja(registro)) {
      return rechazo(infoEpl, "EPL_YA_ACTIVO", true);
    }
    return guardaActiva(clave, registro == null ? new HashMap() : registro, infoEpl);
  }

  /**
   * Modificacion local: NO_EXISTE_EPL si no esta; si no, mezcla los datos y los guarda.
   */
  public InfoEpl modificaEmpleador(InterfaceSesionUsuario isu, InfoEpl infoEpl) throws DatosException {
    String clave = claveObligatoria(infoEpl);
    Map registro = Almacen.LOCAL.lee(EPL, clave);
    if (registro == null) {
      return rechazo(infoEpl, NO_EXISTE_EPL, false);
    }
    registro.putAll(datos(infoEpl));
    Almacen.LOCAL.guarda(EPL, clave, registro);
    return local(Almacen.LOCAL.lee(EPL, clave));
  }

  /**
   * Modificacion en SEPE: ERROR GENERAL REMOTO con el enlace caido, NO_EXISTE_EPL si no esta alli;
   * si no, mezcla los datos en el registro de SEPE.
   */
  public InfoEpl modificaEmpleadorSepeE(InterfaceSesionUsuario isu, InfoEpl infoEpl) throws DatosException {
    String clave = claveObligatoria(infoEpl);
    InfoEpl respuesta = new InfoEpl();
    if (enlaceCaido()) {
      respuesta.putAll(infoEpl);
      respuesta.setErrores(new ArrayList());
      return (InfoEpl) respuestaSepe(respuesta, null, NO_EXISTE_EPL);
    }
    Map registro = Almacen.SEPE.lee(EPL, clave);
    if (registro == null) {
      respuesta.putAll(infoEpl);
      respuesta.setErrores(new ArrayList());
      return (InfoEpl) respuestaSepe(respuesta, null, NO_EXISTE_EPL);
    }
    registro.putAll(datos(infoEpl));
    Almacen.SEPE.guarda(EPL, clave, registro);
    return (InfoEpl) respuestaSepe(respuesta, Almacen.SEPE.lee(EPL, clave), NO_EXISTE_EPL);
  }

  /**
   * Desactivacion local: guarda la fecha de baja CAM_EPL_FEC_DES dada (NO_EXISTE_EPL si no esta,
   * EPL_YA_DESACTIVO si ya tenia baja).
   */
  public InfoEpl desactivaEmpleador(InterfaceSesionUsuario isu, InfoEpl infoEpl) throws DatosException {
    String clave = claveObligatoria(infoEpl);
    Map registro = Almacen.LOCAL.lee(EPL, clave);
    if (registro == null) {
      return rechazo(infoEpl, NO_EXISTE_EPL, false);
    }
    if (!sinBaja(registro)) {
      return rechazo(infoEpl, "EPL_YA_DESACTIVO", true);
    }
    Object baja = infoEpl.get("CAM_EPL_FEC_DES");
    if (baja == null || "".equals(baja)) {
      throw new DatosException("FALTA CAMPO OBLIGATORIO", "CAM_EPL_FEC_DES");
    }
    registro.put("CAM_EPL_FEC_DES", baja);
    Almacen.LOCAL.guarda(EPL, clave, registro);
    return local(Almacen.LOCAL.lee(EPL, clave));
  }

  /**
   * Borrado local: NO_EXISTE_EPL si no esta, EPL_CON_OFERTAS si tiene ofertas locales; si no, lo
   * borra y contesta el registro borrado (EXISTE_LOCAL "N").
   */
  public InfoEpl borraEmpleador(InterfaceSesionUsuario isu, InfoEpl infoEpl) throws DatosException {
    String clave = claveObligatoria(infoEpl);
    Map registro = Almacen.LOCAL.lee(EPL, clave);
    if (registro == null) {
      return rechazo(infoEpl, NO_EXISTE_EPL, false);
    }
    if (tieneOfertas(registro)) {
      return rechazo(infoEpl, "EPL_CON_OFERTAS", true);
    }
    Almacen.LOCAL.borra(EPL, clave);
    InfoEpl respuesta = new InfoEpl();
    respuesta.putAll(registro);
    respuesta.setErrores(new ArrayList());
    respuesta.setProcedencia("");
    respuesta.put("EXISTE_LOCAL", "N");
    return respuesta;
  }

  // ---------------------------------------------------------------------------------------------

  private static InfoEpl local(Map registro) {
    return (InfoEpl) respuestaLocal(new InfoEpl(), registro, NO_EXISTE_EPL);
  }

  private static String clave(Map info) {
    return Almacen.claveEpl(info.get("CAM_EPL_REG_COT"), info.get("CAM_EPL_PRO_COT"), info.get("CAM_EPL_NUM_SEC"));
  }

  /**
   * Clave de la cuenta; una escritura sin cuenta completa es un rechazo de la capa de datos.
   */
  private static String claveObligatoria(Map info) throws DatosException {
    String[] campos = {"CAM_EPL_REG_COT", "CAM_EPL_PRO_COT", "CAM_EPL_NUM_SEC"};
    for (int i = 0; i < campos.length; i++) {
      Object valor = info.get(campos[i]);
      if (valor == null || "".equals(valor)) {
        throw new DatosException("FALTA CAMPO OBLIGATORIO", campos[i]);
      }
    }
    return clave(info);
  }

  /**
   * Los datos que se guardan: los dados sin las entradas de respuesta.
   */
  private static Map datos(Map info) {
    Map datos = new HashMap(info);
    for (int i = 0; i < CAMPOS_RESPUESTA.length; i++) {
      datos.remove(CAMPOS_RESPUESTA[i]);
    }
    return datos;
  }

  /**
   * Copia de los datos dados con el unico codigo de la negativa; si el registro esta en local,
   * procedencia PROCEDENCIA_CCAA y EXISTE_LOCAL "S", si no, procedencia "".
   */
  private static InfoEpl rechazo(Map info, String codigo, boolean existeLocal) {
    InfoEpl respuesta = new InfoEpl();
    respuesta.putAll(info);
    respuesta.setErrores(new ArrayList());
    respuesta.addError(codigo);
    respuesta.setProcedencia(existeLocal ? "PROCEDENCIA_CCAA" : "");
    respuesta.put("EXISTE_LOCAL", existeLocal ? "S" : "N");
    return respuesta;
  }

  private static InfoEpl guardaActiva(String clave, Map registro, Map info) {
    registro.putAll(datos(info));
    registro.put("CAM_EPL_FEC_DES", null);
    Almacen.LOCAL.guarda(EPL, clave, registro);
    return local(Almacen.LOCAL.lee(EPL, clave));
  }

  private static boolean sinBaja(Map registro) {
    Object baja = registro.get("CAM_EPL_FEC_DES");
    return baja == null || "".equals(baja);
  }

  private static boolean tieneOfertas(Map cuenta) {
    for (Iterator it = Almacen.LOCAL.registros("OFE").iterator(); it.hasNext();) {
      Map oferta = (Map) it.next();
      if (igual(oferta, cuenta, "CAM_EPL_REG_COT") && igual(oferta, cuenta, "CAM_EPL_PRO_COT")
        && igual(oferta, cuenta, "CAM_EPL_NUM_SEC")) {
        return true;
      }
    }
    return false;
  }

  private static boolean igual(Map a, Map b, String campo) {
    Object valor = a.get(campo);
    return valor == null ? b.get(campo) == null : valor.equals(b.get(campo));
  }

  /**
   * Cuentas del empresario en el almacen, como lecturas locales, en orden de alta.
   */
  private static List cuentasDe(Almacen almacen, Object identificadorEpr) {
    List cuentas = new ArrayList();
    for (Iterator it = almacen.registros(EPL).iterator(); it.hasNext();) {
      Map registro = (Map) it.next();
      if (identificadorEpr != null && identificadorEpr.equals(registro.get("CAM_EPR_IDE"))) {
        cuentas.add(local(registro));
      }
    }
    return cuentas;
  }

  /**
   * Registro de la cuenta del empresario con la fecha CAM_EPL_FEC_INC_SEP mas reciente (a
   * igualdad, la ultima guardada), o null.
   */
  private static Map ultimaCuenta(Almacen almacen, String identificadorEpr) {
    Map ultima = null;
    Fecha fechaUltima = null;
    for (Iterator it = almacen.registros(EPL).iterator(); it.hasNext();) {
      Map registro = (Map) it.next();
      if (identificadorEpr == null || !identificadorEpr.equals(registro.get("CAM_EPR_IDE"))) {
        continue;
      }
      Fecha fecha = fecha(registro.get("CAM_EPL_FEC_INC_SEP"));
      if (ultima == null || compara(fecha, fechaUltima) >= 0) {
        ultima = registro;
        fechaUltima = fecha;
      }
    }
    return ultima;
  }

  private static List<Map<String, Object>> historico(String tabla, Fecha inicio, Fecha fin, String limite) {
    int maximo = limite == null ? Integer.MAX_VALUE : Integer.parseInt(limite.trim());
    List<Map<String, Object>> filas = new ArrayList<Map<String, Object>>();
    for (Iterator it = Almacen.LOCAL.registros(tabla).iterator(); it.hasNext() && filas.size() < maximo;) {
      Map fila = (Map) it.next();
      Fecha fecha = fecha(fila.get("CAM_HIS_FEC"));
      if (fecha != null && (inicio == null || fecha.comparaFechas(inicio) >= 0)
        && (fin == null || fecha.comparaFechas(fin) <= 0)) {
        filas.add(new HashMap<String, Object>(fila));
      }
    }
    return filas;
  }

  /**
   * La fecha dd/MM/yyyy, o null si no hay o no es valida.
   */
  private static Fecha fecha(Object valor) {
    if (valor == null || "".equals(valor)) {
      return null;
    }
    try {
      return new Fecha(valor.toString());
    } catch (FechaException e) {
      return null;
    }
  }

  /**
   * Compara dos fechas; una fecha que falta va antes que cualquier otra.
   */
  private static int compara(Fecha a, Fecha b) {
    if (a == null || b == null) {
      return a == null ? (b == null ? 0 : -1) : 1;
    }
    return a.comparaFechas(b);
  }
}
