/*
 * Stand-in for the phone's OpenGL ES 1.x (GL10 + GL11): Robolectric gives no GL, so this takes its
 * place. It is not a renderer and draws nothing. It hands out fresh texture and buffer ids
 * (glGenTextures/glGenBuffers), answers glGetError with 0, counts the draw calls
 * (glDrawArrays/glDrawElements) and answers 0/false/null to everything else.
 */
package stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class GlStandIn implements InvocationHandler {
    /** The GL to hand to the renderer; it is also a GL11. */
    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL11.class.getClassLoader(),
            new Class<?>[] {GL10.class, GL11.class}, this);
    public int draws;
    public int lastId;

    @Override
    public Object invoke(Object proxy, Method m, Object[] a) {
        switch (m.getName()) {
            case "glGenTextures":
            case "glGenBuffers":
                int n = (Integer) a[0];
                for (int i = 0; i < n; i++) {
                    if (a[1] instanceof IntBuffer) {
                        IntBuffer b = (IntBuffer) a[1];
                        b.put(b.position() + i, ++lastId);
                    } else {
                        ((int[]) a[1])[(Integer) a[2] + i] = ++lastId;
                    }
                }
                return null;
            case "glDrawArrays":
            case "glDrawElements":
                draws++;
                return null;
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == a[0];
            case "toString":
                return "GlStandIn";
        }
        // Every call not named above changes nothing here, so glGetIntegerv and the other queries
        // leave their output arrays as they were and glIsTexture answers false for any id, whereas
        // real OpenGL ES fills those arrays and reports bound textures.
        Class<?> r = m.getReturnType();
        if (r == boolean.class) return false;
        if (r == int.class) return 0;
        if (r == float.class) return 0f;
        if (r == long.class) return 0L;
        return null;
    }
}
