package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * How the remote command of a channel ended: with an exit status, or by a signal.
 */
public class ChannelExitStatus
{
	/**
	 * The exit status, or -1 when a signal ended the command.
	 */
	public final int _status;

	/**
	 * The signal that ended the command, or null.
	 */
	public final PosixSignal _signal;

	/**
	 * msg is an exit-status or an exit-signal request.
	 */
	ChannelExitStatus(MsgChanReq msg)
	{
		if (msg instanceof MsgChanReq_ExitStatus)
		{
			_status = ((MsgChanReq_ExitStatus) msg)._exitStatus.intValue();
			_signal = null;
		}
		else
		{
			_status = -1;
			_signal = ((MsgChanReq_ExitSignal) msg)._signal;
		}
	}

	public String toString()
	{
		return (_signal == null) ? "exit status " + _status : "signal " + _signal;
	}
}
