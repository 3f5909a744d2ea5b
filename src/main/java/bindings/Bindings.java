package bindings;

import go.Seq;

/**
 * Bindings is the package class of the bindings. Loading it makes Seq load the
 * native library.
 */
public abstract class Bindings {
	static { Seq.touch(); }
	private Bindings() {}
	public static void touch() {}
}
