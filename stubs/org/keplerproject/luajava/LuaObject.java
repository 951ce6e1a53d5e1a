// Stand-in for LuaJava's LuaObject (org.keplerproject.luajava, a JNI binding of Lua 5.1, not on
// Maven Central): a Lua value read back, held as a LuaJ value.
package org.keplerproject.luajava;

import org.luaj.vm2.LuaValue;

public class LuaObject {
	private final LuaValue value;

	LuaObject(LuaValue value) {
		this.value = value;
	}

	/** The text of a string or number, as lua_tostring gives it; null for other values. */
	public String getString() {
		return value.isstring() ? value.tojstring() : null;
	}

	@Override
	public String toString() {
		return value.tojstring();
	}
}
