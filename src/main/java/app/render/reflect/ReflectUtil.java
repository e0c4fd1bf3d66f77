package app.render.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection on static members for the server's reflection checks.
 */
public final class ReflectUtil {

   public static int getFieldValue(Field field) throws IllegalAccessException {
      return field.getInt(null);
   }

   public static void setFieldValue(Field field, int value) throws IllegalAccessException {
      field.setInt(null, value);
   }

   public static Object invokeMethod(Method method, Object[] arguments) throws IllegalAccessException, InvocationTargetException {
      return method.invoke(null, arguments);
   }

   public static Field findField(Class type, String name) throws NoSuchFieldException {
      return type.getDeclaredField(name);
   }

   public static String getName(Method method) {
      return method.getName();
   }

   public static Class[] getParameterTypes(Method method) {
      return method.getParameterTypes();
   }
}
