package ejemplo;

import net.obj.InfoEpl;
import net.obj.InfoEpr;
import net.obj.InfoPfs;
import net.obj.InfoProceso;
import net.zalritra.util.eecc.ConsultasEpr;
import net.zalritra.util.eecc.ConsultasPfs;
import net.zalritra.util.eecc.MantenEpl;

import stubs.Almacen;
import stubs.SesionUsuario;

/**
 * Ejemplo: llena los almacenes del sustituto del servidor con dos empresarios, un empleador y dos
 * personas, y llama a tres trabajos de las reglas: consulta de un empresario, alta de un empleador
 * y consulta de una persona.
 */
public class Ejemplo {

  public static void main(String[] args) throws Exception {
    SesionUsuario sesion = new SesionUsuario("01", "ejemplo");

    InfoEpr epr = new InfoEpr();
    epr.put("CAM_EPR_IDE", "B12345678");
    epr.put("CAM_EPR_COD", "1");
    epr.put("CAM_EPR_RAZ_SOC", "TALLERES GARCIA SL");
    Almacen.LOCAL.guarda("EPR", "B12345678", epr);
    Almacen.SEPE.guarda("EPR", "B12345678", epr);
    InfoEpr eprSepe = new InfoEpr();
    eprSepe.put("CAM_EPR_IDE", "A87654321");
    eprSepe.put("CAM_EPR_RAZ_SOC", "CONSTRUCCIONES DEL NORTE SA");
    Almacen.SEPE.guarda("EPR", "A87654321", eprSepe);

    InfoEpl epl = new InfoEpl();
    epl.put("CAM_EPL_REG_COT", "0111");
    epl.put("CAM_EPL_PRO_COT", "08");
    epl.put("CAM_EPL_NUM_SEC", "1234567");
    epl.put("CAM_EPR_IDE", "B12345678");
    Almacen.LOCAL.guarda("EPL", Almacen.claveEpl("0111", "08", "1234567"), epl);

    InfoPfs pfs = new InfoPfs();
    pfs.put("CAM_PFS_TIP_DOC", "D");
    pfs.put("CAM_PFS_NUM_DOC", "12345678");
    pfs.put("CAM_PFS_LET_DOC", "Z");
    pfs.put("CAM_PFS_COD", "100");
    pfs.put("CAM_PFS_NOM", "ANA");
    pfs.put("CAM_PFS_APE_1", "PUIG");
    Almacen.LOCAL.guarda("PFS", Almacen.clavePfs("D", "12345678", "Z"), pfs);
    Almacen.SEPE.guarda("PFS", Almacen.clavePfs("D", "12345678", "Z"), pfs);

    // Consulta de empresarios: uno en local y en SEPE, otro solo en SEPE y otro en ninguno
    String[] identificadores = {"B12345678", "A87654321", "X00000000"};
    for (int i = 0; i < identificadores.length; i++) {
      InfoProceso ip = new InfoProceso("EPR", "CONSULTA", null, "CONSULTA", sesion);
      InfoEpr pedido = new InfoEpr();
      pedido.put("CAM_EPR_IDE", identificadores[i]);
      InfoEpr encontrado = new ConsultasEpr().consultaEpr(ip, sesion, pedido);
      muestra("Consulta de empresario " + identificadores[i], encontrado, ip);
    }

    // Alta de un empleador de un empresario local
    InfoProceso ipAlta = new InfoProceso("EPL", "ALTA", "", "ALTA", sesion);
    InfoEpl nuevo = new InfoEpl();
    nuevo.put("CAM_EPL_REG_COT", "0111");
    nuevo.put("CAM_EPL_PRO_COT", "08");
    nuevo.put("CAM_EPL_NUM_SEC", "7654321");
    nuevo.put("CAM_EPL_CNA", "2511");
    nuevo.put("CAM_EPR_IDE", "B12345678");
    muestra("Alta de empleador 0111-08-7654321", new MantenEpl().altaEpl(ipAlta, sesion, nuevo, "EPL"), ipAlta);

    // Consulta de una persona existente y de otra que no existe
    String[] documentos = {"12345678", "99999999"};
    for (int i = 0; i < documentos.length; i++) {
      InfoProceso ipPfs = new InfoProceso("PFS", "CONSULTA", null, "CONSULTA", sesion);
      InfoPfs pedida = new InfoPfs();
      pedida.put("CAM_PFS_TIP_DOC", "D");
      pedida.put("CAM_PFS_NUM_DOC", documentos[i]);
      pedida.put("CAM_PFS_LET_DOC", "Z");
      muestra("Consulta de persona D-" + documentos[i] + "-Z", new ConsultasPfs().consultaPfs(ipPfs, sesion, pedida), ipPfs);
    }
  }

  private static void muestra(String titulo, Object registro, InfoProceso ip) {
    System.out.println("== " + titulo);
    System.out.println("   registro:      " + registro);
    System.out.println("   errores:       " + ip.getMapaMsgErrores());
    System.out.println("   advertencias:  " + ip.getMapaMsgAdvertencias());
    System.out.println("   informativos:  " + ip.getMapaMsgInformativos());
  }
}
