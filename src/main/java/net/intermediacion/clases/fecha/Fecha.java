package net.intermediacion.clases.fecha;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Fecha (dia) con el formato de la aplicacion, dd/MM/yyyy.
 */
public class Fecha {

  public static final String FORMATO = "dd/MM/yyyy";

  private Date fecha;

  public Fecha(String fecha) throws FechaException {
    if (fecha == null) {
      throw new FechaException("Fecha nula");
    }
    SimpleDateFormat sdf = new SimpleDateFormat(FORMATO);
    sdf.setLenient(false);
    try {
      this.fecha = sdf.parse(fecha);
    } catch (ParseException e) {
      throw new FechaException("Fecha incorrecta: " + fecha);
    }
  }

  public Date getFecha() {
    return fecha;
  }

  public String fechaAString() {
    return new SimpleDateFormat(FORMATO).format(fecha);
  }

  /**
   * Negativo, cero o positivo segun esta fecha sea anterior, igual o posterior a otra.
   */
  public int comparaFechas(Fecha otra) {
    return fecha.compareTo(otra.getFecha());
  }

  public void sumaMeses(int meses) {
    Calendar calendario = Calendar.getInstance();
    calendario.setTime(fecha);
    calendario.add(Calendar.MONTH, meses);
    fecha = calendario.getTime();
  }
}
