// Stand-in for the engine's Lua bridge: there is no Lua here, so it keeps what each Lua function
// id was handed and which ids were released, for a caller to see what Lua received.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Cocos2dxLuaJavaBridge {

    private static final Map<Integer, List<String>> received = new HashMap<Integer, List<String>>();
    private static final Set<Integer> released = new HashSet<Integer>();

    /**
     * Stores the string instead of running Lua, unlike the engine's native method.
     */
    public static synchronized int callLuaFunctionWithString(int luaFunctionId, String value) {
        if (released.contains(luaFunctionId)) {
            return -1;
        }
        List<String> values = received.get(luaFunctionId);
        if (values == null) {
            values = new ArrayList<String>();
            received.put(luaFunctionId, values);
        }
        values.add(value);
        return 0;
    }

    public static synchronized int releaseLuaFunction(int luaFunctionId) {
        released.add(luaFunctionId);
        return 0;
    }

    /**
     * The engine's bridge keeps no such record of values passed to Lua.
     */
    public static synchronized List<String> getReceived(int luaFunctionId) {
        List<String> values = received.get(luaFunctionId);
        return values == null ? new ArrayList<String>() : new ArrayList<String>(values);
    }

    public static synchronized boolean isReleased(int luaFunctionId) {
        return released.contains(luaFunctionId);
    }
}
