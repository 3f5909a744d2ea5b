// Stand-in for gomobile's runtime class go.Seq: loads the native library gojni and counts the
// Java references to Go objects; an object whose last proxy is collected is released there.
package go;

import java.lang.ref.Cleaner;
import java.util.HashMap;
import java.util.Map;

public final class Seq {
	static { System.loadLibrary("gojni"); }
	private static final Cleaner cleaner = Cleaner.create();
	private static final Map<Integer, Integer> refs = new HashMap<>();

	public interface Proxy {
		int incRefnum();
	}

	public static void touch() {}

	public static synchronized void incGoRef(int refnum, Proxy obj) {
		refs.merge(refnum, 1, Integer::sum);
	}

	public static void trackGoRef(int refnum, Proxy obj) {
		incGoRef(refnum, obj);
		cleaner.register(obj, () -> decGoRef(refnum));
	}

	private static synchronized void decGoRef(int refnum) {
		if (refs.merge(refnum, -1, Integer::sum) == 0) {
			refs.remove(refnum);
			destroyRef(refnum);
		}
	}

	private static native void destroyRef(int refnum);
}
