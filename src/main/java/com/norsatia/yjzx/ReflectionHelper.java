/*
 * Finds classes by name at runtime to read a static field or call a public static method from
 * string input. ReadStaticField and Execute catch lookup and call exceptions and report every
 * outcome as a JSON string with isSuccess and res keys. Execute builds its arguments by splitting
 * one parameter string on a fixed separator and passing each piece through Convert, chosen by the
 * target parameter's type. G returns public method names as a plain comma-terminated string.
 */
package com.norsatia.yjzx;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class ReflectionHelper {

    // 读取静态字段的值
    public static String ReadStaticField(String className, String fieldName, String spec) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        StringBuilder sbFieldNames = new StringBuilder();

        // getDeclaredFields covers only fields declared by this class itself, private ones
        // included; inherited fields are never found.
        try {
            // 获取类的Class对象
            Class<?> cls = Class.forName(className);

            // 获取指定类的所有字段
            Field[] fields = cls.getDeclaredFields();

            // 遍历字段
            for (Field field : fields) {
                sbFieldNames.append(field.getName());
                sbFieldNames.append(";");

                // The field is read with a null receiver, which works only for static fields; an
                // instance field throws NullPointerException and an inaccessible one throws
                // IllegalAccessException, both ending in the catch with isSuccess false.
                if (field.getName().equals(fieldName)) {
                    // 如果找到对应的字段名，获取字段的值
                    Object res = field.get(null);

                    jsonObj.put("isSuccess", true);
                    // A null field value is reported as "" so res is always a string.
                    jsonObj.put("res", null != res ? res.toString() : "");

                    return jsonObj.toString();
                }
            }
        } catch (Exception ex) {
            jsonObj.put("isSuccess", false);
            jsonObj.put("res", ex.toString());
            return jsonObj.toString();
        }

        jsonObj.put("isSuccess", false);
        // Each scanned name is followed by ";", e.g. fields a and b give "we have:a;b;".
        jsonObj.put("res", "not found field." + "field name:" + fieldName + " we have:" + sbFieldNames.toString());
        return jsonObj.toString();
    }

    // 执行静态方法
    public static String Execute(String className, String methodName, String spec) throws JSONException {
        JSONObject jsonObj = new JSONObject();

        StringBuilder sbMethodNames = new StringBuilder();

        try {
            // 获取类的Class对象
            Class<?> cls = Class.forName(className);

            // 获取指定类的所有方法
            Method[] methods = cls.getMethods();

            // 遍历方法
            for (Method method : methods) {
                // getMethods includes inherited public methods, so the not-found list names those
                // too, each followed by ";".
                sbMethodNames.append(method.getName());

                // A method matches on name and parameter count, where the count is the number of
                // pieces after splitting spec, or 0 for an empty spec; e.g. "3" plus the separator
                // plus "abc" gives 2 and matches a two-parameter method. Trailing empty pieces are
                // dropped by split. With same-count overloads, whichever comes first in the
                // getMethods array wins.
                if (method.getName().equals(methodName) && method.getParameterTypes().length == (spec.length() > 0 ? spec.split("\\*#7370#").length : 0)) {
                    // The call uses a null receiver, so an instance method throws
                    // NullPointerException; an exception thrown by the method itself arrives
                    // wrapped in InvocationTargetException, and its text becomes res. A void
                    // method returns null, leaving res as "".
                    Object res = null;

                    // 处理参数
                    Object[] objParams = null;
                    if (spec.length() > 0) {
                        String[] strParams = spec.split("\\*#7370#");
                        Class<?>[] paramTypes = method.getParameterTypes();
                        objParams = new Object[paramTypes.length];
                        for (int i = 0; i < paramTypes.length; i++) {
                            // The match check made the piece count equal paramTypes.length, so
                            // strParams[i] is always in range.
                            objParams[i] = Convert(paramTypes[i], strParams[i]);
                        }
                    }

                    // 执行静态方法
                    res = method.invoke(null, objParams);

                    jsonObj.put("isSuccess", true);
                    jsonObj.put("res", "");
                    if (null != res) jsonObj.put("res", res.toString());

                    return jsonObj.toString();
                }

                sbMethodNames.append(";");
            }
        } catch (Exception ex) {
            jsonObj.put("isSuccess", false);
            jsonObj.put("res", ex.toString());
            return jsonObj.toString();
        }

        jsonObj.put("isSuccess", false);
        jsonObj.put("res", "not found method." + "method name:" + methodName + " we have:" + sbMethodNames.toString());
        return jsonObj.toString();
    }

    // 将字符串转换为指定的参数类型
    static Object Convert(Class<?> typesClass, String value) {
        // int, long, float and double (boxed or primitive) are parsed, and a bad number throws
        // NumberFormatException into Execute's catch; every other type gets the raw string, so a
        // non-String parameter such as boolean makes the invoke fail.
        if (typesClass.getName() == int.class.getName() || typesClass.getName() == Integer.class.getName()) {
            return Integer.parseInt(value);
        } else if (typesClass.getName() == long.class.getName() || typesClass.getName() == Long.class.getName()) {
            return Long.parseLong(value);
        } else if (typesClass.getName() == float.class.getName() || typesClass.getName() == Float.class.getName()) {
            return Float.parseFloat(value);
        } else if (typesClass.getName() == double.class.getName() || typesClass.getName() == Double.class.getName()) {
            return Double.parseDouble(value);
        } else {
            return value;
        }
    }

    // 获取指定类中的所有方法
    public static String G(String className) throws ClassNotFoundException {
        // Unlike the other two lookups, a missing class throws ClassNotFoundException to the
        // caller; overloaded names appear once per overload.
        String str = "";
        // 获取类的Class对象
        Class<?> cls = Class.forName(className);

        // 获取指定类的所有方法
        for (Method method : cls.getMethods()) {
            str += method.getName();
            str += ",";
        }

        return str;
    }
}
