package stubs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.intermediacion.clases.DatosException;
import net.intermediacion.clases.fecha.Fecha;
import net.intermediacion.clases.fecha.FechaException;
import net.intermediacion.empresario.EJBFachadaEmpresario;
import net.obj.InfoEpl;
import net.obj.InfoEpr;
import net.util.DeepClone;
import net.zalritra.comunes.UtilesServidorReglas;

/**
 * STAND-IN: sustituye al bean de sesion de la fachada de empresarios del servidor de aplicaciones.
 * Trabaja en memoria sobre Almacen.LOCAL y Almacen.SEPE.
 * <br>
 * Tablas que usa: EPR (por CAM_EPR_IDE) y EPL (de LOCAL y de SEPE), ID_NUEVO_EPR (SEPE) y estas
 * propias:
 * <ul>
 * <li>AGENCIA (LOCAL, clave libre): agencias de un empresario; cada registro lleva CAM_EPR_IDE y
 * los datos de la agencia.</li>
 * <li>CONS_EPL_EPR (LOCAL, por id de transaccion): consultas a SEPE de empresario y empleadores,
 * con su ESTADO.</li>
 * <li>PARAM_BUSQUEDA (SEPE, clave libre): parametros de busqueda; cada registro lleva MODULO
 * (aqui solo cuentan los de "EPR") y los datos del parametro.</li>
 * </ul>
 * Un registro EPR de SEPE puede llevar CODIGO_RETORNO "4" o "5" (codigo de retorno de SEPE): la
 * lectura lo contesta con CAMBIO_ID_EMPRESARIO_EMPRESA o SIN_CAMBIO_ID_EMPRESARIO_EMPRESA.
 * <br>
 * Las escrituras que se rechazan contestan una copia de los datos recibidos con el codigo del
 * rechazo y la procedencia que traian; las que se hacen contestan el registro guardado como una
 * lectura local.
 */
public class FachadaEmpresarioBean extends BeanBase implements EJBFachadaEmpresario {

  private static final String EPR = "EPR";

  private static final String EPL = "EPL";

  private static final String NO_EXISTE = "NO_EXISTE_EPR";

  private static final String[] CAMPOS_CLAVE = {"CAM_EPR_IDE", "CAM_EPR_COD", "CAM_EPR_RAZ_SOC", "CAM_EPR_FEC_DES"};

  private static final String[] CAMPOS_DOMICILIO = {"CAM_EPR_IDE", "CAM_EPR_TIP_VIA", "CAM_EPR_NOM_VIA", "CAM_EPR_NUM_VIA",
    "CAM_EPR_PRO", "CAM_EPR_MUN", "CAM_EPR_COD_POS", "CAM_EPR_TEL"};

  /**
   * Hay en local un empresario con ese identificador (o, sin identificador, con ese codigo).
   */
  public boolean existeEmpresario(String identificador, String codigoEpr) {
    return buscaLocal(identificador, codigoEpr) != null;
  }

  /**
   * El empresario local existe y no tiene fecha de baja.
   */
  public boolean estaActivo(String identificador) {
    Map registro = buscaLocal(identificador, null);
    return registro != null && vacio(registro.get("CAM_EPR_FEC_DES"));
  }

  /**
   * Lectura local del registro entero.
   */
  public InfoEpr consultaEmpresario(InterfaceSesionUsuario isu, String identificador, String codigoEpr) {
    return local(buscaLocal(identificador, codigoEpr));
  }

  /**
   * Lectura local de los campos clave: identificador, codigo, razon social y fecha de baja.
   */
  public InfoEpr consultaClaveEmpresario(InterfaceSesionUsuario isu, String identificador, String codigoEpr) {
    return local(campos(buscaLocal(identificador, codigoEpr), CAMPOS_CLAVE));
  }

  /**
   * Lectura local de los datos principales (el registro entero).
   */
  public InfoEpr consultaDatosPrincipales(InterfaceSesionUsuario isu, String identificador, String codigoEpr) {
    return local(buscaLocal(identificador, codigoEpr));
  }

  /**
   * Lectura local de los datos propios (el registro entero).
   */
  public InfoEpr consultaDatosPropios(InterfaceSesionUsuario isu, String identificador) {
    return local(buscaLocal(identificador, null));
  }

  /**
   * Lectura local del identificador y los campos del domicilio.
   */
  public InfoEpr consultaDomicilioEmpresario(InterfaceSesionUsuario isu, String identificador) {
    return local(campos(buscaLocal(identificador, null), CAMPOS_DOMICILIO));
  }

  /**
   * Lectura local del empresario con sus agencias (tabla AGENCIA) en LISTA_AGENCIAS.
   */
  public InfoEpr consultaAgenciesEpr(InterfaceSesionUsuario isu, InfoEpr infoEpr) {
    Map registro = infoEpr == null ? null : buscaLocal((String) infoEpr.get("CAM_EPR_IDE"), (String) infoEpr.get("CAM_EPR_COD"));
    InfoEpr respuesta = local(registro);
    if (registro != null) {
      respuesta.put("LISTA_AGENCIAS", filtra(Almacen.LOCAL, "AGENCIA", "CAM_EPR_IDE", registro.get("CAM_EPR_IDE")));
    }
    return respuesta;
  }

  /**
   * Empresarios locales con ese CAF y ese municipio.
   */
  public ArrayList consultaDuplicidadesEmpresario(InterfaceSesionUsuario isu, String caf, String municipio) {
    ArrayList lista = new ArrayList();
    for (Iterator it = duplicados(caf, municipio).iterator(); it.hasNext();) {
      lista.add(local((Map) it.next()));
    }
    return lista;
  }

  /**
   * Hay empresarios locales con ese CAF y ese municipio.
   */
  public boolean existenDuplicidadesEmpresario(String caf, String municipio) {
    return !duplicados(caf, municipio).isEmpty();
  }

  /**
   * Hay empleadores locales (tabla EPL) del empresario.
   */
  public boolean existenEmpleadoresAsociados(String identificador) {
    return !filtra(Almacen.LOCAL, EPL, "CAM_EPR_IDE", identificador).isEmpty();
  }

  /**
   * Hay empleadores locales del empresario sin fecha de baja.
   */
  public boolean existenEmpleadoresAsociadosActivos(String identificador) {
    for (Iterator it = filtra(Almacen.LOCAL, EPL, "CAM_EPR_IDE", identificador).iterator(); it.hasNext();) {
      if (vacio(((Map) it.next()).get("CAM_EPL_FEC_DES"))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Empresarios locales cuyo cambio de identificador (CAM_EPR_FEC_CAM_IDE) cae entre las dos
   * fechas, ambas incluidas, hasta limite filas.
   */
  public ArrayList consultaCanvisIdEpr(String fechaInicio, String fechaFin, String limite) throws DatosException {
    Fecha inicio = fechaInicio == null ? null : fecha(fechaInicio);
    Fecha fin = fechaFin == null ? null : fecha(fechaFin);
    ArrayList lista = new ArrayList();
    for (Iterator it = Almacen.LOCAL.registros(EPR).iterator(); it.hasNext();) {
      Map registro = (Map) it.next();
      Fecha cambio;
      try {
        cambio = new Fecha((String) registro.get("CAM_EPR_FEC_CAM_IDE"));
      } catch (FechaException e) {
        continue;
      }
      if ((inicio == null || cambio.comparaFechas(inicio) >= 0) && (fin == null || cambio.comparaFechas(fin) <= 0)) {
        lista.add(local(registro));
      }
    }
    return corta(lista, limite);
  }

  /**
   * Lectura de SEPE; preguntado por un identificador antiguo contesta el registro del nuevo con
   * IDENTIFICADOR_NUEVO_EPR. Traduce el CODIGO_RETORNO 4/5 del registro a su codigo.
   */
  public InfoEpr consultaEmpresarioSepeE(InterfaceSesionUsuario isu, String identificador) {
    return leeSepe(identificador);
  }

  /**
   * Como consultaEmpresarioSepeE, y con las cuentas del empresario en SEPE (tabla EPL) en
   * LISTA_NCC.
   */
  public InfoEpr consultaCCEmpresarioSepeE(InterfaceSesionUsuario isu, String identificador) {
    InfoEpr respuesta = leeSepe(identificador);
    if (respuesta.getExiste() && !respuesta.hayErroresInfraestructuraComunicaciones()) {
      ArrayList cuentas = new ArrayList();
      for (Iterator it = filtra(Almacen.SEPE, EPL, "CAM_EPR_IDE", respuesta.get("CAM_EPR_IDE")).iterator(); it.hasNext();) {
        cuentas.add(respuestaSepe(new InfoEpl(), (Map) it.next(), "NO_EXISTE_EPL"));
      }
      respuesta.put("LISTA_NCC", cuentas);
    }
    return respuesta;
  }

  /**
   * Parametros de busqueda de SEPE (tabla PARAM_BUSQUEDA) del modulo EPR.
   */
  public List consultaParamBusquedaSepeE(InterfaceSesionUsuario isu) throws DatosException {
    if (enlaceCaido()) {
      throw new DatosException("ERROR GENERAL REMOTO");
    }
    return filtra(Almacen.SEPE, "PARAM_BUSQUEDA", "MODULO", "EPR");
  }

  /**
   * Alta local: exige razon social e identificador; si ya existe, EXISTE_EPR (o
   * EXISTE_EPR_DESACTIVADO); si no, lo guarda con un codigo nuevo si no lo trae.
   */
  public InfoEpr altaEmpresario(InterfaceSesionUsuario isu, InfoEpr infoEpr) throws DatosException {
    compruebaObligatorios(infoEpr);
    String identificador = (String) infoEpr.get("CAM_EPR_IDE");
    Map existente = Almacen.LOCAL.lee(EPR, identificador);
    if (existente != null) {
      return rechazo(infoEpr, vacio(existente.get("CAM_EPR_FEC_DES")) ? "EXISTE_EPR" : "EXISTE_EPR_DESACTIVADO");
    }
    Map registro = limpia(infoEpr);
    asignaCodigo(registro, identificador);
    Almacen.LOCAL.guarda(EPR, identificador, registro);
    return local(Almacen.LOCAL.lee(EPR, identificador));
  }

  /**
   * Activacion local: NO_EXISTE_EPR si no esta, EPR_YA_ACTIVO si no tiene baja; si no, guarda los
   * datos recibidos sin fecha de baja.
   */
  public InfoEpr activaEmpresario(InterfaceSesionUsuario isu, InfoEpr infoEpr) {
    Map registro = buscaLocal((String) infoEpr.get("CAM_EPR_IDE"), (String) infoEpr.get("CAM_EPR_COD"));
    if (registro == null) {
      return rechazo(infoEpr, NO_EXISTE);
    }
    if (vacio(registro.get("CAM_EPR_FEC_DES"))) {
      return rechazo(infoEpr, "EPR_YA_ACTIVO");
    }
    return guardaActivo(registro, infoEpr);
  }

  /**
   * Alta y activacion de un empresario venido de SEPE: si no esta en local lo da de alta activo;
   * si esta de baja lo activa; si esta activo, EPR_YA_ACTIVO.
   */
  public InfoEpr altaActivacionEmpresario(InterfaceSesionUsuario isu, InfoEpr infoEpr) throws DatosException {
    Map registro = buscaLocal((String) infoEpr.get("CAM_EPR_IDE"), (String) infoEpr.get("CAM_EPR_COD"));
    if (registro == null) {
      compruebaObligatorios(infoEpr);
      String identificador = (String) infoEpr.get("CAM_EPR_IDE");
      registro = limpia(infoEpr);
      asignaCodigo(registro, identificador);
      registro.remove("CAM_EPR_FEC_DES");
      Almacen.LOCAL.guarda(EPR, identificador, registro);
      return local(Almacen.LOCAL.lee(EPR, identificador));
    }
    if (vacio(registro.get("CAM_EPR_FEC_DES"))) {
      return rechazo(infoEpr, "EPR_YA_ACTIVO");
    }
    return guardaActivo(registro, infoEpr);
  }

  /**
   * Modificacion local: NO_EXISTE_EPR si no esta; si no, mezcla los datos recibidos con los
   * guardados.
   */
  public InfoEpr modificaEmpresario(InterfaceSesionUsuario isu, InfoEpr infoEpr) {
    Map registro = buscaLocal((String) infoEpr.get("CAM_EPR_IDE"), (String) infoEpr.get("CAM_EPR_COD"));
    if (registro == null) {
      return rechazo(infoEpr, NO_EXISTE);
    }
    String identificador = (String) registro.get("CAM_EPR_IDE");
    mezcla(registro, infoEpr);
    Almacen.LOCAL.guarda(EPR, identificador, registro);
    return local(Almacen.LOCAL.lee(EPR, identificador));
  }

  /**
   * Modificacion en SEPE: ERROR GENERAL REMOTO con el enlace caido, NO_EXISTE_EPR si SEPE no lo
   * tiene; si no, mezcla los datos recibidos con los de SEPE.
   */
  public InfoEpr modificaEmpresarioSepeE(InterfaceSesionUsuario isu, InfoEpr infoEpr) {
    InfoEpr respuesta = copia(infoEpr);
    String identificador = (String) infoEpr.get("CAM_EPR_IDE");
    Map registro = enlaceCaido() || vacio(identificador) ? null : Almacen.SEPE.lee(EPR, identificador);
    if (registro != null) {
      mezcla(registro, infoEpr);
      Almacen.SEPE.guarda(EPR, identificador, registro);
      registro = Almacen.SEPE.lee(EPR, identificador);
      registro.remove("CODIGO_RETORNO");
    }
    return (InfoEpr) respuestaSepe(respuesta, registro, NO_EXISTE);
  }

  /**
   * Cambio de identificador local: busca por CAM_EPR_COD (NO_EXISTE_EPR), EXISTE_EPR si otro
   * empresario ya tiene el nuevo; si no, lo guarda bajo el nuevo con el antiguo en
   * CAM_EPR_IDE_EPR_PRI y la fecha de hoy en CAM_EPR_FEC_CAM_IDE, y pasa sus empleadores locales
   * al nuevo identificador.
   */
  public InfoEpr cambioIdentificadorEmpresario(InterfaceSesionUsuario isu, InfoEpr infoEpr) throws DatosException {
    String nuevo = (String) infoEpr.get("CAM_EPR_IDE");
    String codigo = (String) infoEpr.get("CAM_EPR_COD");
    Map registro = vacio(codigo) ? null : buscaLocal(null, codigo);
    if (registro == null) {
      return rechazo(infoEpr, NO_EXISTE);
    }
    if (vacio(nuevo)) {
      throw new DatosException("EREPR0044", "CAM_EPR_IDE");
    }
    String antiguo = (String) registro.get("CAM_EPR_IDE");
    if (!nuevo.equals(antiguo) && Almacen.LOCAL.existe(EPR, nuevo)) {
      return rechazo(infoEpr, "EXISTE_EPR");
    }
    mezcla(registro, infoEpr);
    registro.put("CAM_EPR_IDE", nuevo);
    if (!nuevo.equals(antiguo)) {
      registro.put("CAM_EPR_IDE_EPR_PRI", antiguo);
      registro.put("CAM_EPR_FEC_CAM_IDE", UtilesServidorReglas.getFechaSistemaAsString());
      Almacen.LOCAL.borra(EPR, antiguo);
      for (Iterator it = Almacen.LOCAL.claves(EPL).iterator(); it.hasNext();) {
        String clave = (String) it.next();
        Map empleador = Almacen.LOCAL.lee(EPL, clave);
        if (antiguo.equals(empleador.get("CAM_EPR_IDE"))) {
          empleador.put("CAM_EPR_IDE", nuevo);
          Almacen.LOCAL.guarda(EPL, clave, empleador);
        }
      }
    }
    Almacen.LOCAL.guarda(EPR, nuevo, registro);
    return local(Almacen.LOCAL.lee(EPR, nuevo));
  }

  /**
   * Cambio de identificador en SEPE: ERROR GENERAL REMOTO con el enlace caido, NO_EXISTE_EPR si
   * SEPE no tiene el antiguo (CAM_EPR_IDE_EPR_PRI), EXISTE_EPR si otro ya tiene el nuevo; si no,
   * lo guarda bajo el nuevo y anota en ID_NUEVO_EPR que el antiguo pasa al nuevo.
   */
  public InfoEpr cambioIdentificadorSepeE(InterfaceSesionUsuario isu, InfoEpr infoEpr) throws DatosException {
    InfoEpr respuesta = copia(infoEpr);
    String nuevo = (String) infoEpr.get("CAM_EPR_IDE");
    String antiguo = (String) infoEpr.get("CAM_EPR_IDE_EPR_PRI");
    Map registro = enlaceCaido() || vacio(antiguo) ? null : Almacen.SEPE.lee(EPR, antiguo);
    if (registro != null) {
      if (vacio(nuevo)) {
        throw new DatosException("EREPR0044", "CAM_EPR_IDE");
      }
      if (!nuevo.equals(antiguo) && Almacen.SEPE.existe(EPR, nuevo)) {
        return rechazo(infoEpr, "EXISTE_EPR");
      }
      mezcla(registro, infoEpr);
      registro.put("CAM_EPR_IDE", nuevo);
      if (!nuevo.equals(antiguo)) {
        Almacen.SEPE.borra(EPR, antiguo);
        Map enlace = new HashMap();
        enlace.put("CAM_EPR_IDE", nuevo);
        Almacen.SEPE.guarda("ID_NUEVO_EPR", antiguo, enlace);
      }
      Almacen.SEPE.guarda(EPR, nuevo, registro);
      registro = Almacen.SEPE.lee(EPR, nuevo);
      registro.remove("CODIGO_RETORNO");
    }
    return (InfoEpr) respuestaSepe(respuesta, registro, NO_EXISTE);
  }

  /**
   * Desactivacion local: NO_EXISTE_EPR si no esta, EPR_YA_DESACTIVO si ya tiene baja; si no,
   * guarda la fecha de baja recibida (o la de hoy si no viene).
   */
  public InfoEpr desactivaEmpresario(InterfaceSesionUsuario isu, InfoEpr infoEpr) {
    Map registro = buscaLocal((String) infoEpr.get("CAM_EPR_IDE"), (String) infoEpr.get("CAM_EPR_COD"));
    if (registro == null) {
      return rechazo(infoEpr, NO_EXISTE);
    }
    if (!vacio(registro.get("CAM_EPR_FEC_DES"))) {
      return rechazo(infoEpr, "EPR_YA_DESACTIVO");
    }
    Object baja = infoEpr.get("CAM_EPR_FEC_DES");
    registro.put("CAM_EPR_FEC_DES", vacio(baja) ? UtilesServidorReglas.getFechaSistemaAsString() : baja);
    String identificador = (String) registro.get("CAM_EPR_IDE");
    Almacen.LOCAL.guarda(EPR, identificador, registro);
    return local(Almacen.LOCAL.lee(EPR, identificador));
  }

  /**
   * Borrado local: NO_EXISTE_EPR si no esta, EPR_CON_SERVICIOS si tiene empleadores locales; si
   * no, lo borra y contesta el registro borrado con EXISTE_LOCAL "N".
   */
  public InfoEpr borraEmpresario(InterfaceSesionUsuario isu, InfoEpr infoEpr) {
    Map registro = buscaLocal((String) infoEpr.get("CAM_EPR_IDE"), (String) infoEpr.get("CAM_EPR_COD"));
    if (registro == null) {
      return rechazo(infoEpr, NO_EXISTE);
    }
    String identificador = (String) registro.get("CAM_EPR_IDE");
    if (existenEmpleadoresAsociados(identificador)) {
      return rechazo(infoEpr, "EPR_CON_SERVICIOS");
    }
    Almacen.LOCAL.borra(EPR, identificador);
    InfoEpr respuesta = local(registro);
    respuesta.put("EXISTE_LOCAL", "N");
    return respuesta;
  }

  /**
   * Borra los dos ficheros de respuesta de la consulta (ruta "area/nombre": nombre_epr.txt y
   * nombre.txt en la carpeta del area, como los lee T3Util) y la transaccion de CONS_EPL_EPR.
   */
  public void borrarConsEplEpr(InterfaceSesionUsuario isu, String ruta, String idTransaccion) throws DatosException {
    int barra = ruta == null ? -1 : ruta.indexOf("/");
    if (barra < 0) {
      throw new DatosException("RUTA ERRONEA: " + ruta);
    }
    String area = ruta.substring(0, barra);
    String nombre = ruta.substring(barra);
    // Misma carpeta base que T3Util: propiedad eecc.area.<area> o <tmpdir>/eecc/<area>.
    String base = System.getProperty("eecc.area." + area, new File(System.getProperty("java.io.tmpdir"), "eecc/" + area).getPath());
    String[] ficheros = {nombre + "_epr.txt", nombre + ".txt"};
    for (int i = 0; i < ficheros.length; i++) {
      File fichero = new File(base, ficheros[i]);
      if (fichero.exists() && !fichero.delete()) {
        throw new DatosException("ERROR AL BORRAR EL FICHERO " + fichero);
      }
    }
    if (idTransaccion != null) {
      Almacen.LOCAL.borra("CONS_EPL_EPR", idTransaccion);
    }
  }

  /**
   * Pone el ESTADO de la transaccion de CONS_EPL_EPR; DatosException si no existe.
   */
  public void actualizarEstadoConsEplEpr(InterfaceSesionUsuario isu, String idTransaccion, String estado) throws DatosException {
    Map registro = idTransaccion == null ? null : Almacen.LOCAL.lee("CONS_EPL_EPR", idTransaccion);
    if (registro == null) {
      throw new DatosException("NO EXISTE LA TRANSACCION " + idTransaccion);
    }
    registro.put("ESTADO", estado);
    Almacen.LOCAL.guarda("CONS_EPL_EPR", idTransaccion, registro);
  }

  // Auxiliares

  private static boolean vacio(Object valor) {
    return valor == null || "".equals(valor);
  }

  /**
   * Registro local por identificador o, sin el, por codigo interno (CAM_EPR_COD); null si no hay.
   */
  private static Map buscaLocal(String identificador, String codigo) {
    if (!vacio(identificador)) {
      return Almacen.LOCAL.lee(EPR, identificador);
    }
    if (!vacio(codigo)) {
      List codigos = filtra(Almacen.LOCAL, EPR, "CAM_EPR_COD", codigo);
      return codigos.isEmpty() ? null : (Map) codigos.get(0);
    }
    return null;
  }

  /**
   * Registros de la tabla cuyo campo vale lo dado (null: todos).
   */
  private static ArrayList filtra(Almacen almacen, String tabla, String campo, Object valor) {
    ArrayList lista = new ArrayList();
    for (Iterator it = almacen.registros(tabla).iterator(); it.hasNext();) {
      Map registro = (Map) it.next();
      if (valor == null || valor.equals(registro.get(campo))) {
        lista.add(registro);
      }
    }
    return lista;
  }

  private static List duplicados(String caf, String municipio) {
    List lista = filtra(Almacen.LOCAL, EPR, "CAM_EPR_CAF", caf);
    for (Iterator it = lista.iterator(); it.hasNext();) {
      Map registro = (Map) it.next();
      if (municipio != null && !municipio.equals(registro.get("CAM_EPR_MUN"))) {
        it.remove();
      }
    }
    return lista;
  }

  /**
   * Solo los campos pedidos del registro (null sin registro).
   */
  private static Map campos(Map registro, String[] campos) {
    if (registro == null) {
      return null;
    }
    InfoEpr parte = new InfoEpr();
    for (int i = 0; i < campos.length; i++) {
      if (registro.containsKey(campos[i])) {
        parte.put(campos[i], registro.get(campos[i]));
      }
    }
    return parte;
  }

  private static InfoEpr local(Map registro) {
    return (InfoEpr) respuestaLocal(new InfoEpr(), registro, NO_EXISTE);
  }

  /**
   * Lectura de SEPE siguiendo ID_NUEVO_EPR un paso, con el codigo de retorno del registro.
   */
  private static InfoEpr leeSepe(String identificador) {
    InfoEpr respuesta = new InfoEpr();
    if (enlaceCaido() || vacio(identificador)) {
      return (InfoEpr) respuestaSepe(respuesta, null, NO_EXISTE);
    }
    String clave = identificador;
    Map nuevo = Almacen.SEPE.lee("ID_NUEVO_EPR", identificador);
    if (nuevo != null && !vacio(nuevo.get("CAM_EPR_IDE"))) {
      clave = (String) nuevo.get("CAM_EPR_IDE");
    }
    Map registro = Almacen.SEPE.lee(EPR, clave);
    Object codigoRetorno = registro == null ? null : registro.remove("CODIGO_RETORNO");
    respuestaSepe(respuesta, registro, NO_EXISTE);
    if (registro != null) {
      if (!respuesta.containsKey("CAM_EPR_IDE")) {
        respuesta.put("CAM_EPR_IDE", clave);
      }
      if (!clave.equals(identificador)) {
        respuesta.addError("IDENTIFICADOR_NUEVO_EPR");
      }
      if ("4".equals(codigoRetorno)) {
        respuesta.addError("CAMBIO_ID_EMPRESARIO_EMPRESA");
      } else if ("5".equals(codigoRetorno)) {
        respuesta.addError("SIN_CAMBIO_ID_EMPRESARIO_EMPRESA");
      }
    }
    return respuesta;
  }

  /**
   * Copia profunda de los datos recibidos.
   */
  private static InfoEpr copia(Map datos) {
    InfoEpr respuesta = new InfoEpr();
    respuesta.putAll((Map) DeepClone.clone(datos));
    respuesta.setErrores(new ArrayList());
    return respuesta;
  }

  /**
   * Escritura rechazada: copia de los datos recibidos con el codigo, y su procedencia.
   */
  private static InfoEpr rechazo(Map datos, String codigo) {
    InfoEpr respuesta = copia(datos);
    respuesta.addError(codigo);
    return respuesta;
  }

  /**
   * Los datos que se guardan: sin errores, procedencia ni marcas locales.
   */
  private static Map limpia(Map datos) {
    Map registro = copia(datos);
    registro.remove("ERRORES");
    registro.remove("PROCEDENCIA");
    registro.remove("EXISTE_LOCAL");
    registro.remove("CONFIDENCIALIDAD");
    return registro;
  }

  /**
   * Pone los datos recibidos sobre el registro guardado, que conserva su identificador y, si los
   * datos no lo traen, su codigo.
   */
  private static void mezcla(Map registro, Map datos) {
    Object identificador = registro.get("CAM_EPR_IDE");
    Object codigo = registro.get("CAM_EPR_COD");
    registro.putAll(limpia(datos));
    if (identificador != null) {
      registro.put("CAM_EPR_IDE", identificador);
    }
    if (codigo != null && vacio(registro.get("CAM_EPR_COD"))) {
      registro.put("CAM_EPR_COD", codigo);
    }
  }

  /**
   * Mezcla los datos con el registro y lo guarda en local sin fecha de baja.
   */
  private static InfoEpr guardaActivo(Map registro, Map datos) {
    String identificador = (String) registro.get("CAM_EPR_IDE");
    mezcla(registro, datos);
    registro.remove("CAM_EPR_FEC_DES");
    Almacen.LOCAL.guarda(EPR, identificador, registro);
    return local(Almacen.LOCAL.lee(EPR, identificador));
  }

  /**
   * Rechazo de la capa de datos si falta la razon social o el identificador.
   */
  private static void compruebaObligatorios(Map datos) throws DatosException {
    if (vacio(datos.get("CAM_EPR_RAZ_SOC"))) {
      throw new DatosException("EREPR0044", "CAM_EPR_RAZ_SOC");
    }
    if (vacio(datos.get("CAM_EPR_IDE"))) {
      throw new DatosException("EREPR0044", "CAM_EPR_IDE");
    }
  }

  /**
   * Sin CAM_EPR_COD, le da el siguiente numero libre; con uno que ya lleva otro empresario local,
   * rechazo por clave duplicada.
   */
  private static void asignaCodigo(Map registro, String identificador) throws DatosException {
    Object codigo = registro.get("CAM_EPR_COD");
    int maximo = 0;
    for (Iterator it = Almacen.LOCAL.registros(EPR).iterator(); it.hasNext();) {
      Map otro = (Map) it.next();
      Object suyo = otro.get("CAM_EPR_COD");
      if (!vacio(codigo) && codigo.equals(suyo) && !identificador.equals(otro.get("CAM_EPR_IDE"))) {
        throw new DatosException("CODIGO DE EMPRESARIO DUPLICADO", "CAM_EPR_COD");
      }
      try {
        maximo = Math.max(maximo, Integer.parseInt(String.valueOf(suyo)));
      } catch (NumberFormatException e) {
        // Codigo no numerico: no cuenta para el siguiente.
      }
    }
    if (vacio(codigo)) {
      registro.put("CAM_EPR_COD", String.valueOf(maximo + 1));
    }
  }

  private static Fecha fecha(String fecha) throws DatosException {
    try {
      return new Fecha(fecha);
    } catch (FechaException e) {
      throw new DatosException(e.getMessage());
    }
  }

  /**
   * Corta la lista a limite filas (sin limite numerico, entera).
   */
  private static ArrayList corta(ArrayList lista, String limite) {
    try {
      int maximo = Integer.parseInt(limite);
      if (maximo >= 0 && lista.size() > maximo) {
        return new ArrayList(lista.subList(0, maximo));
      }
    } catch (NumberFormatException e) {
      // Sin limite numerico no se corta.
    }
    return lista;
  }
}
