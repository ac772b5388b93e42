/*
 * Deep-copies an object by serializing it into a byte array and reading it back.
 */
package net.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Copia profunda de un objeto serializable.
 */
public class DeepClone {

  public static Object clone(Object o) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream salida = new ObjectOutputStream(bytes);
      salida.writeObject(o);
      salida.close();
      return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    } catch (Exception e) {
      // Any failure, such as a non-serializable member, surfaces unchecked, with the object's text
      // in the message.
      throw new IllegalArgumentException("No se puede copiar " + o, e);
    }
  }
}
