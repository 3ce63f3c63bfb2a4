package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * The signal names of RFC 4254, without the "SIG" prefix. There is one shared instance per name.
 */
public final class PosixSignal
{
	public static final PosixSignal ABRT = new PosixSignal("ABRT");
	public static final PosixSignal ALRM = new PosixSignal("ALRM");
	public static final PosixSignal FPE = new PosixSignal("FPE");
	public static final PosixSignal HUP = new PosixSignal("HUP");
	public static final PosixSignal ILL = new PosixSignal("ILL");
	public static final PosixSignal INT = new PosixSignal("INT");
	public static final PosixSignal KILL = new PosixSignal("KILL");
	public static final PosixSignal PIPE = new PosixSignal("PIPE");
	public static final PosixSignal QUIT = new PosixSignal("QUIT");
	public static final PosixSignal SEGV = new PosixSignal("SEGV");
	public static final PosixSignal TERM = new PosixSignal("TERM");
	public static final PosixSignal USR1 = new PosixSignal("USR1");
	public static final PosixSignal USR2 = new PosixSignal("USR2");

	private static final PosixSignal[] _signals = {
		ABRT, ALRM, FPE, HUP, ILL, INT, KILL, PIPE, QUIT, SEGV, TERM, USR1, USR2 };

	private final String _name;

	private PosixSignal(String name)
	{
		_name = name;
	}

	/**
	 * Returns the signal of that name, or null for an unknown name.
	 */
	public static PosixSignal get(String name)
	{
		for (int i = 0; i < _signals.length; i++)
		{
			if (_signals[i]._name.equals(name))
			{
				return _signals[i];
			}
		}
		return null;
	}

	/**
	 * The name as it goes on the wire.
	 */
	public String toString()
	{
		return _name;
	}
}
