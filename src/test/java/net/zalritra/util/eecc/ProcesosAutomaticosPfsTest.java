/*
 * Exercises ProcesosAutomaticosPfs against the shared in-memory Almacen tables. Each test seeds
 * PFS records through the helpers, runs one batch method on a fresh InfoProceso, and then checks
 * the results. The checks cover the informative and error code maps, the single end-of-run data
 * map, the PFS records left behind, the files written under the temporary areas and the MENSAJES
 * table. p and g build a person whose key is DNI-n-X, m and msg read stored messages in insertion
 * order, and fin checks the TOTAL/OK/KO counters. Every test relies on PruebaEECC having emptied
 * the stores and turned Tuxedo and its link on beforehand.
 */
package net.zalritra.util.eecc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.util.T3Util;

import net.intermediacion.comunicaciones.SicasWatchDog;
import net.obj.InfoPfs;
import net.obj.InfoProceso;

import org.junit.Test;

import stubs.Almacen;
import stubs.ContextoJndi;
import stubs.TransaccionUsuario;

/**
 * Procesos automaticos de personas (trabajos 22 a 24): borrado de domicilios caducados, aviso de
 * revision de discapacidad y mensajes de la agenda con adjunto.
 */
public class ProcesosAutomaticosPfsTest extends PruebaEECC {

  /**
   * The two date fields the tests set: DOM drives the address removal of job 22 and DIS the
   * disability warning of job 23.
   */
  private static final String DOM = "CAM_PFS_FEC_FIN_DOM_NOT", DIS = "CAM_PFS_FEC_FIN_DIS";

  /**
   * Expected attachment name suffix: today's date as eight digits in yyyyMMdd order followed by
   * 000000.txt, computed once when the class loads.
   */
  private static final String HOY = new SimpleDateFormat("yyyyMMdd").format(new Date()) + "000000.txt";

  /**
   * Formats today shifted by d days as dd/MM/yyyy, so dia(-1) is an end date already past and
   * dia(2) one still in force two days from now.
   */
  private static String dia(int d) {
    Calendar c = Calendar.getInstance();
    c.add(Calendar.DAY_OF_MONTH, d);
    return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
  }

  /**
   * Builds an unsaved DNI person n with letter X, code Cn, name Nn, surnames A and B and address
   * Mayor n, plus the given date field. Its store key is DNI-n-X, and the attachment line the
   * tests expect for it is DNI-n-X Nn A B.
   */
  private static InfoPfs p(String n, String campo, String fecha) {
    InfoPfs p = pfs("DNI", n, "X", "C" + n);
    p.put("CAM_PFS_NOM", "N" + n);
    p.put("CAM_PFS_APE_1", "A");
    p.put("CAM_PFS_APE_2", "B");
    p.put("CAM_PFS_DOM_NOT", "Mayor " + n);
    p.put(campo, fecha);
    return p;
  }

  /**
   * Same as p, but also stores the person in the LOCAL PFS table under its document key.
   */
  private static InfoPfs g(String n, String campo, String fecha) {
    InfoPfs p = p(n, campo, fecha);
    guardaPfs(Almacen.LOCAL, p);
    return p;
  }

  /**
   * Notification address stored for person n now, null once the job has removed the field.
   */
  private static Object dom(String n) {
    return Almacen.LOCAL.lee("PFS", "DNI-" + n + "-X").get("CAM_PFS_DOM_NOT");
  }

  /**
   * Rows of MENSAJES in insertion order, which is the order in which the agenda received the
   * messages.
   */
  private static List mensajes() {
    return Almacen.LOCAL.registros("MENSAJES");
  }

  private static Map m(int i) {
    return (Map) mensajes().get(i);
  }

  /**
   * Checks message i: its predefined id, a single recipient, and exactly one attachment named
   * fichero whose bytes decode as UTF-8 to texto.
   */
  private static void msg(int i, String id, String dest, String fichero, String texto) throws Exception {
    assertEquals(new BigDecimal(id), m(i).get("ID_MENSAJE_PREDEFINIDO"));
    assertEquals(Arrays.asList(dest), m(i).get("DESTINATARIOS"));
    Map a = (Map) m(i).get("FICHEROS_ADJUNTOS");
    assertEquals(1, a.size());
    assertEquals(texto, new String((byte[]) a.get(fichero), "UTF-8"));
  }

  /**
   * Reads a file from the folder named in system property eecc.area.<area>, which PruebaEECC
   * points at a temporary folder before each test.
   */
  private static String lee(String area, String ruta) throws Exception {
    return new String(Files.readAllBytes(new File(System.getProperty("eecc.area." + area), ruta).toPath()), "UTF-8");
  }

  /** Comprueba el mapa de datos de fin (unico) y devuelve el texto del adjunto KO si lo hay. */
  private static String fin(InfoProceso ip, String total, String ok, String ko) throws Exception {
    // The end-of-run map must be the only data entry. With no KO it holds exactly TOTAL, OK and
    // MISS_FINALITZACIO; with KO it also holds KO and FITXER_ADJUNT, hence 3 versus 5 keys. The
    // counters are compared as strings.
    assertEquals(1, ip.getDatos().size());
    Map d = (Map) ip.getDatos().get(0);
    assertEquals(total, d.get("TOTAL"));
    assertEquals(ok, d.get("OK"));
    assertEquals(ko, d.get("KO"));
    assertEquals(ko == null ? "MISS_FINALITZACIO" : "MISS_FINALITZACIO_KO", d.get("MISS_FINALITZACIO"));
    assertEquals(ko == null ? 3 : 5, d.size());
    // FITXER_ADJUNT is a path relative to the usuarios area.
    return ko == null ? null : lee("usuarios", (String) d.get("FITXER_ADJUNT"));
  }

  /**
   * Fresh PFS batch context tied to the test session; each run needs its own so that codes and
   * data do not pile up.
   */
  private InfoProceso ip() {
    return proceso("PFS", "BATCH", "BATCH");
  }

  /** Trabajo 22: quita los domicilios caducados, escribe modificaPFS.txt y avisa con adjunto. */
  @Test
  public void borraDomiciliosNotificacionCaducados() throws Exception {
    // Person 1 expired yesterday and confidential person 2 three days ago, while person 3 still
    // has two days left, so only 1 and 2 qualify: TOTAL 2, OK 2.
    g("1", DOM, dia(-1));
    InfoPfs c = p("2", DOM, dia(-3));
    c.put("CONFIDENCIALIDAD", "S");
    guardaPfs(Almacen.LOCAL, c);
    g("3", DOM, dia(2));
    TransaccionUsuario t = ContextoJndi.getTransaccion();
    // The transaction is per thread and keeps its counts from earlier tests, so the counts are
    // read before the run; the test expects two more commits and no extra rollbacks.
    int ok = t.getConfirmadas(), ko = t.getDeshechas();
    InfoProceso ip = ip();
    assertSame(ip, new ProcesosAutomaticosPfs(ip, sesion).procesarBorrarDomicilioNotificacion());
    assertEquals(Arrays.asList("INFO_BATCH_OK"), codigos(ip.getMapaMsgInformativos()));
    assertTrue(ip.getMapaMsgErrores().isEmpty());
    assertNull(fin(ip, "2", "2", null));
    assertNull(dom("1"));
    assertNull(dom("2"));
    assertEquals("Mayor 3", dom("3"));
    // Both removals go into modificaPFS.txt, with type, number and letter run together one per
    // line. The message attachment lists only person 1, so confidential person 2 is left out of
    // it.
    assertEquals("DNI1X\nDNI2X\n", lee("modulos", "intermediacion/comunicaciones/modificaPFS.txt"));
    assertEquals(1, mensajes().size());
    msg(0, "209", "1", "BorradoDomicilioNotificacion_" + HOY, "DNI-1-X N1 A B\n");
    assertEquals(ok + 2, t.getConfirmadas());
    assertEquals(ko, t.getDeshechas());
  }

  /** Trabajo 23: avisa a la entidad de servicios centrales de las discapacidades que acaban pronto. */
  @Test
  public void avisaRevisionDiscapacidad() throws Exception {
    // End dates in 10, 5 and 60 days; only the first two count (TOTAL and OK 2), and person 3 gets
    // no line.
    g("1", DIS, dia(10));
    g("2", DIS, dia(5));
    g("3", DIS, dia(60));
    InfoProceso ip = ip();
    assertSame(ip, new ProcesosAutomaticosPfs(ip, sesion).procesarAvisoAutomaticoDis());
    assertEquals(Arrays.asList("INFO_BATCH_OK"), codigos(ip.getMapaMsgInformativos()));
    assertTrue(ip.getMapaMsgErrores().isEmpty());
    assertNull(fin(ip, "2", "2", null));
    assertEquals(1, mensajes().size());
    // Attachment lines are expected nearest end date first, each followed by its date, so person 2
    // (5 days) comes before person 1 (10 days).
    msg(0, "224", "1", "MensajeFinDescapacidad_" + HOY, "DNI-2-X N2 A B " + dia(5) + "\nDNI-1-X N1 A B " + dia(10) + "\n");
  }

  /** Trabajo 24: un mensaje por entidad (la suspendida 3 pasa a la 2) con el adjunto; fecha con formato. */
  @Test
  public void enviaMensajeAgendaConAdjunto() throws Exception {
    // Puts the attachment at usr/adj.txt in the usuarios area, the path passed to the send below.
    T3Util.escribeFichero("usuarios", "usr/adj.txt", "hola");
    HashMap h = new HashMap();
    h.put("K", "V");
    InfoProceso ip = ip();
    ProcesosAutomaticosPfs pa = new ProcesosAutomaticosPfs(ip, sesion);
    // Two recipients give two messages, one per entity, each with the same attachment and the same
    // map h as both text and subject parameters.
    pa.enviarMensajeAgendaFicheroAdjunto(ip, Arrays.asList("3", "4"), new BigDecimal("300"), h, "adj.txt", "usr/adj.txt", sesion);
    assertTrue(ip.getMapaMsgErrores().isEmpty());
    assertEquals(2, mensajes().size());
    msg(0, "300", "2", "adj.txt", "hola");
    msg(1, "300", "4", "adj.txt", "hola");
    assertEquals(h, m(1).get("PARAMETROS_TEXTO"));
    assertEquals(h, m(1).get("PARAMETROS_ASUNTO"));
    // The dd/MM/yyyy input is reparsed and written in the requested pattern.
    assertEquals("20240305", pa.obtenerFechaFormato("05/03/2024", "yyyyMMdd"));
  }

  /** Borrado con fallos: la bloqueada se deshace (ERPFS0071), la que no esta da falso; TOTAL/OK/KO y adjunto KO. */
  @Test
  public void borradoConFallosCuentaKo() throws Exception {
    // Person 1 is removable. Person 2 is locked, so its change rolls back with ERPFS0071. Person 3
    // is stored under a key that is not its document key. Result: TOTAL 3, OK 1, KO 2.
    g("1", DOM, dia(-1));
    InfoPfs b = p("2", DOM, dia(-1));
    b.put("BLOQUEADA", "S");
    guardaPfs(Almacen.LOCAL, b);
    // Key otra does not match clavePfs (DNI-3-X), so a lookup by document fails for this person.
    Almacen.LOCAL.guarda("PFS", "otra", p("3", DOM, dia(-2)));
    TransaccionUsuario t = ContextoJndi.getTransaccion();
    int ok = t.getConfirmadas(), ko = t.getDeshechas();
    InfoProceso ip = ip();
    new ProcesosAutomaticosPfs(ip, sesion).procesarBorrarDomicilioNotificacion();
    assertEquals(Arrays.asList("INFO_BATCH_REGISTRESKO"), codigos(ip.getMapaMsgInformativos()));
    assertEquals(Arrays.asList("ERPFS0071"), codigos(ip.getMapaMsgErrores()));
    assertEquals("DNI-2-X N2 A B\nDNI-3-X N3 A B\n", fin(ip, "3", "1", "2"));
    assertNull(dom("1"));
    assertEquals("Mayor 2", dom("2"));
    assertEquals("DNI1X\n", lee("modulos", "intermediacion/comunicaciones/modificaPFS.txt"));
    msg(0, "209", "1", "BorradoDomicilioNotificacion_" + HOY, "DNI-1-X N1 A B\n");
    assertEquals(ok + 2, t.getConfirmadas());
    assertEquals(ko + 1, t.getDeshechas());
  }

  /** Aviso con fallos: fecha no valida (ERRORES) y campo ilegible cuentan KO; RESULTADO -1 da ERPFS0072. */
  @Test
  public void avisoDiscapacidadConFallos() throws Exception {
    g("1", DIS, dia(10));
    // This day does not exist in February, so person 2 ends up in the KO attachment.
    g("2", DIS, "31/02/2030");
    InfoPfs r = p("3", DIS, dia(5));
    // An Integer document type instead of a String; the person counts as KO and its line starts
    // with 7-3-X.
    r.put("CAM_PFS_TIP_DOC", 7);
    guardaPfs(Almacen.LOCAL, r);
    InfoProceso ip = ip();
    new ProcesosAutomaticosPfs(ip, sesion).procesarAvisoAutomaticoDis();
    assertEquals(Arrays.asList("INFO_BATCH_REGISTRESKO"), codigos(ip.getMapaMsgInformativos()));
    assertTrue(ip.getMapaMsgErrores().isEmpty());
    assertEquals("DNI-2-X N2 A B\n7-3-X N3 A B\n", fin(ip, "3", "1", "2"));
    assertEquals(1, mensajes().size());
    msg(0, "224", "1", "MensajeFinDescapacidad_" + HOY, "DNI-1-X N1 A B " + dia(10) + "\n");

    // A non-numeric warning-days setting stops the run before any person is read: ERPFS0072,
    // counters 0 and 0, and no new message.
    sesion.setValor("DIAS_AVISO_DIS", "x");
    ip = ip();
    new ProcesosAutomaticosPfs(ip, sesion).procesarAvisoAutomaticoDis();
    assertEquals(Arrays.asList("ERPFS0072"), codigos(ip.getMapaMsgErrores()));
    assertNull(fin(ip, "0", "0", null));
    assertEquals(1, mensajes().size());
  }

  /** Tuxedo encendido y enlace caido: ambos lotes paran con ERR_BATCH_SENSE_COMUNIC; con Tuxedo apagado corre. */
  @Test
  public void sinComunicacionElLoteSeDetiene() throws Exception {
    InfoPfs x = p("1", DOM, dia(-1));
    x.put(DIS, dia(3));
    guardaPfs(Almacen.LOCAL, x);
    // Marks the link down while the eecc.tuxedo property stays true from PruebaEECC.
    SicasWatchDog.setTuxedo(false);
    // Round 0 runs job 22 and round 1 runs job 23. Each must return its own context holding only
    // ERR_BATCH_SENSE_COMUNIC, with no informative codes and no data.
    for (int i = 0; i < 2; i++) {
      InfoProceso ip = ip();
      ProcesosAutomaticosPfs pa = new ProcesosAutomaticosPfs(ip, sesion);
      assertSame(ip, i == 0 ? pa.procesarBorrarDomicilioNotificacion() : pa.procesarAvisoAutomaticoDis());
      assertEquals(Arrays.asList("ERR_BATCH_SENSE_COMUNIC"), codigos(ip.getMapaMsgErrores()));
      assertTrue(ip.getMapaMsgInformativos().isEmpty());
      assertTrue(ip.getDatos().isEmpty());
    }
    assertEquals("Mayor 1", dom("1"));
    assertTrue(mensajes().isEmpty());

    // With the eecc.tuxedo property false, the down link no longer stops the job, and person 1's
    // address is removed.
    System.setProperty("eecc.tuxedo", "false");
    InfoProceso ip = ip();
    new ProcesosAutomaticosPfs(ip, sesion).procesarBorrarDomicilioNotificacion();
    assertEquals(Arrays.asList("INFO_BATCH_OK"), codigos(ip.getMapaMsgInformativos()));
    assertNull(fin(ip, "1", "1", null));
    assertNull(dom("1"));
  }

  /** Sin fichero (o sin nombre) se envia sin adjunto; sin destinatarios ERDEM0193; fecha no valida tal cual. */
  @Test
  public void mensajeSinAdjuntoOSinDestinatarios() throws Exception {
    // ip is the context the object is built with, and otro the one passed to each call; the errors
    // are expected only on otro.
    InfoProceso ip = ip(), otro = ip();
    ProcesosAutomaticosPfs pa = new ProcesosAutomaticosPfs(ip, sesion);
    BigDecimal id = new BigDecimal("300");
    // Neither a null file name nor a file that does not exist stops the send: both messages go out
    // with no FICHEROS_ADJUNTOS.
    pa.enviarMensajeAgendaFicheroAdjunto(otro, Arrays.asList("2"), id, new HashMap(), null, null, sesion);
    pa.enviarMensajeAgendaFicheroAdjunto(otro, Arrays.asList("2"), id, new HashMap(), "no.txt", "usr/no.txt", sesion);
    assertEquals(2, mensajes().size());
    for (int i = 0; i < 2; i++) {
      assertEquals(Arrays.asList("2"), m(i).get("DESTINATARIOS"));
      assertNull(m(i).get("FICHEROS_ADJUNTOS"));
    }
    assertTrue(otro.getMapaMsgErrores().isEmpty());
    // An empty recipient list records no error and sends nothing, while a null list records
    // ERDEM0193. Either way MENSAJES stays at 2.
    pa.enviarMensajeAgendaFicheroAdjunto(otro, Collections.emptyList(), id, new HashMap(), null, null, sesion);
    assertTrue(otro.getMapaMsgErrores().isEmpty());
    pa.enviarMensajeAgendaFicheroAdjunto(otro, null, id, new HashMap(), null, null, sesion);
    assertEquals(Arrays.asList("ERDEM0193"), codigos(otro.getMapaMsgErrores()));
    assertTrue(ip.getMapaMsgErrores().isEmpty());
    assertEquals(2, mensajes().size());
    // A string that does not parse as a date comes back unchanged instead of throwing.
    assertEquals("32/13/2024", pa.obtenerFechaFormato("32/13/2024", "yyyyMMdd"));
  }
}
