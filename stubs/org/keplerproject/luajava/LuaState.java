// Stand-in for LuaJava's LuaState (org.keplerproject.luajava, a JNI binding of Lua 5.1, not on
// Maven Central): the members the app calls, handed on to LuaJ (pure Java). Like the C state it
// keeps a value stack; the globals table stands at LUA_GLOBALSINDEX.
package org.keplerproject.luajava;

import java.util.ArrayList;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.Bit32Lib;
import org.luaj.vm2.lib.CoroutineLib;
import org.luaj.vm2.lib.PackageLib;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;
import org.luaj.vm2.lib.jse.JseBaseLib;
import org.luaj.vm2.lib.jse.JseIoLib;
import org.luaj.vm2.lib.jse.JseMathLib;
import org.luaj.vm2.lib.jse.JseOsLib;

public class LuaState {
	public static final int LUA_GLOBALSINDEX = -10002;

	private Globals globals;
	private final ArrayList<LuaValue> stack = new ArrayList<LuaValue>();

	LuaState() {
		globals = new Globals();
		LoadState.install(globals);
		LuaC.install(globals);
	}

	public void openLibs() {
		globals.load(new JseBaseLib());
		globals.load(new PackageLib());
		globals.load(new Bit32Lib());
		globals.load(new TableLib());
		globals.load(new StringLib());
		globals.load(new CoroutineLib());
		globals.load(new JseMathLib());
		globals.load(new JseIoLib());
		globals.load(new JseOsLib());
	}

	public void openMath() {
		globals.load(new JseMathLib());
	}

	/** Runs a chunk; 0 when it ran, 1 with the error message pushed when it failed. */
	public int LdoString(String chunk) {
		try {
			globals.load(chunk).call();
			return 0;
		} catch (LuaError e) {
			stack.add(LuaValue.valueOf(String.valueOf(e.getMessage())));
			return 1;
		}
	}

	/** Pushes t[key], t being the table at index. */
	public void getField(int index, String key) {
		stack.add(table(index).get(key));
	}

	/** Pops a value and stores it as t[key], t being the table at index. */
	public void setField(int index, String key) {
		LuaValue t = table(index);
		t.set(key, stack.remove(stack.size() - 1));
	}

	/** Calls the function below the nArgs topmost values and pushes nResults results. */
	public void call(int nArgs, int nResults) {
		int base = stack.size() - nArgs - 1;
		LuaValue func = stack.get(base);
		LuaValue[] args = new LuaValue[nArgs];
		for (int i = 0; i < nArgs; i++) {
			args[i] = stack.get(base + 1 + i);
		}
		while (stack.size() > base) {
			stack.remove(stack.size() - 1);
		}
		Varargs results = func.invoke(LuaValue.varargsOf(args));
		int n = nResults < 0 ? results.narg() : nResults;
		for (int i = 1; i <= n; i++) {
			stack.add(results.arg(i));
		}
	}

	public LuaObject getLuaObject(String globalName) {
		return new LuaObject(globals.get(globalName));
	}

	public void close() {
		stack.clear();
		globals = null;
	}

	private LuaValue table(int index) {
		if (index == LUA_GLOBALSINDEX) {
			return globals;
		}
		return stack.get(index > 0 ? index - 1 : stack.size() + index);
	}
}
