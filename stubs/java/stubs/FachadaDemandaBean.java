package stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.intermediacion.clases.fecha.Fecha;
import net.intermediacion.clases.fecha.FechaException;
import net.intermediacion.demanda.EJBFachadaDemanda;
import net.obj.InfoDem;
import net.obj.InfoPfs;
import net.zalritra.comunes.UtilesServidorReglas;

/**
 * STAND-IN: sustituye al bean de la fachada de demandas (EJBFachadaDemanda) del servidor de
 * aplicaciones. Trabaja en memoria sobre Almacen.LOCAL y Almacen.SEPE.
 * <br>
 * Tablas que usa: DEM (LOCAL y SEPE), por Almacen.clavePfs(tipo, numero, letra) de la persona; PFS
 * (LOCAL), con la fecha de fin de la discapacidad en CAM_PFS_FEC_FIN_DIS.
 */
public class FachadaDemandaBean extends BeanBase implements EJBFachadaDemanda {

  /**
   * Lectura local de la demanda de la persona (por documento); NO_EXISTE_DEM si no esta.
   */
  public InfoDem consultarProSiPers(String tipoDoc, String numDoc, String letraDoc, InterfaceSesionUsuario isu, String modulo, String proceso) {
    return (InfoDem) respuestaLocal(new InfoDem(), Almacen.LOCAL.lee("DEM", Almacen.clavePfs(tipoDoc, numDoc, letraDoc)), "NO_EXISTE_DEM");
  }

  /**
   * Lectura en SEPE de la demanda de la persona (por documento); NO_EXISTE_DEM si no esta y ERROR
   * GENERAL REMOTO con el enlace caido.
   */
  public InfoDem consultarRemoto(String tipoDoc, String numDoc, String letraDoc, InterfaceSesionUsuario isu, String modulo, String proceso) {
    return (InfoDem) respuestaSepe(new InfoDem(), Almacen.SEPE.lee("DEM", Almacen.clavePfs(tipoDoc, numDoc, letraDoc)), "NO_EXISTE_DEM");
  }

  /**
   * Personas locales cuya discapacidad acaba (CAM_PFS_FEC_FIN_DIS) entre hoy y hoy mas DIAS_AVISO_DIS
   * dias (30 si no esta): LISTA con ellas, ERRORES con las de fecha no valida y RESULTADO con el
   * numero de avisos ("-1" si no se pudo leer el almacen).
   */
  public HashMap avisoAutomaticoRenovacionDiscapacidad(InterfaceSesionUsuario isu) {
    ArrayList lista = new ArrayList();
    ArrayList errores = new ArrayList();
    String resultado;
    try {
      String valorDias = isu.getValor("DIAS_AVISO_DIS");
      int dias = valorDias == null ? 30 : Integer.parseInt(valorDias.trim());
      Fecha hoy = UtilesServidorReglas.getFechaSistema();
      Calendar calendario = Calendar.getInstance();
      calendario.setTime(hoy.getFecha());
      calendario.add(Calendar.DAY_OF_MONTH, dias);
      Fecha limite = new Fecha(new SimpleDateFormat(Fecha.FORMATO).format(calendario.getTime()));
      List registros = Almacen.LOCAL.registros("PFS");
      for (int i = 0; i < registros.size(); i++) {
        Map registro = (Map) registros.get(i);
        Object valor = registro.get("CAM_PFS_FEC_FIN_DIS");
        if (valor == null || "".equals(String.valueOf(valor).trim())) {
          continue;
        }
        InfoPfs persona = (InfoPfs) respuestaLocal(new InfoPfs(), registro, "NO_EXISTE_PFS");
        try {
          Fecha fin = new Fecha(String.valueOf(valor).trim());
          if (fin.comparaFechas(hoy) >= 0 && fin.comparaFechas(limite) <= 0) {
            lista.add(persona);
          }
        } catch (FechaException e) {
          errores.add(persona);
        }
      }
      resultado = String.valueOf(lista.size());
    } catch (Exception e) {
      lista.clear();
      errores.clear();
      resultado = "-1";
    }
    HashMap respuesta = new HashMap();
    respuesta.put("LISTA", lista);
    respuesta.put("ERRORES", errores);
    respuesta.put("RESULTADO", resultado);
    return respuesta;
  }
}
