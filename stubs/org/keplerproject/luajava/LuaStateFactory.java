// Stand-in for LuaJava's LuaStateFactory (org.keplerproject.luajava, a JNI binding of Lua 5.1,
// not on Maven Central): makes the LuaState stand-in, which runs on LuaJ (pure Java).
package org.keplerproject.luajava;

public class LuaStateFactory {

	public static LuaState newLuaState() {
		return new LuaState();
	}
}
