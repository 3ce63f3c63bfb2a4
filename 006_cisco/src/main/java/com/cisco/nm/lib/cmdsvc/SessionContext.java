/*
 * Tracks one user's view of a shared device Session. Each context keeps its own stack of
 * state-change ops, and the Session keeps the stack actually applied on the device. invoke does
 * its work while synchronized on the Session: it refreshes the connection, levels the session
 * stack to match the local one, runs the op and pushes any state change onto both stacks, while
 * revert pops them in step. In playback mode, answers come from a recording held in a zip, a
 * directory or class resources. In record mode, each send's answer is written to a directory or
 * buffered for a zip that closePlayRecPath writes. The Session's usage count tracks how many
 * contexts share it, and the revert of the last connect closes the recording store.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;
import com.cisco.nm.util.Str;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Each instance is one context over a Session. The first constructor opens the record or playback
 * store in those modes; the copy constructor shares its parent's store and starts with a shallow
 * copy of the parent's stack.
 */
class SessionContext
{
	/**
	 * Context number; in the code shown it appears only in log text.
	 */
	int             _id;
	/**
	 * Shared with every context cloned from this one; its _stack, _prompt and _usage are read and
	 * changed here.
	 */
	Session         _session;
	/**
	 * Both flags are set from Env by field initializers, so the copy constructor takes Env's
	 * current values rather than the parent's.
	 */
	boolean         _playback = Env._Playback;
	boolean         _record   = Env._Record;
	InitData        _idata;
	/**
	 * Local stack of OpStateChange ops, bottom first, starting with the connect; levelStacks makes
	 * the session stack match it before each op.
	 */
	Stack           _stack;
	LogWrapper      log;
	/**
	 * In playback this holds a ZipFile, a File directory or a String resource prefix; in record it
	 * holds a ZipOutputStream or a File directory; after closePlayRecPath it is null. The branches
	 * in getResponseFromFile, writeToFile and closePlayRecPath choose by its runtime type.
	 */
	Object          _playRecPath;
	/**
	 * The answers recorded into a zip, by entry name, written when it closes; a repeated command
	 * keeps its last answer, as a folder image does.
	 */
	Map             _zipEntries;

    /**
     * Counts itself as a user of the session. In playback or record it opens the store via
     * setPlayRecPath and wraps any IOException in a CmdSvcException; playback wins if both flags
     * are set.
     */
    SessionContext(int id, Session session, InitData idata)
    	throws CmdSvcException
    {
    	_id = id;
		_session = session;
		_idata = idata;
        _session._usage++;
        _stack = new Stack();
        log = LogWrapper.instance(this);

		if (_playback)
		{
            if (Env._dbg) log.debug("SessionContext in playback mode");
			try { setPlayRecPath(); }
			catch (IOException e) { log.printStackTrace(e); throw new CmdSvcException(e); }
		}
		else if (_record)
		{
            if (Env._dbg) log.debug("SessionContext in record mode");
			try { setPlayRecPath(); }
			catch (IOException e) { log.printStackTrace(e); throw new CmdSvcException(e); }
		}
    }

	/**
	 * Chooses the store from Env._CliImage. Playback accepts an existing readable .zip, an
	 * existing directory, or no path at all. Record needs a path and creates the .zip or the
	 * directory, with parent folders, as needed. Any other mode throws.
	 */
	protected void setPlayRecPath()
		throws IOException, CmdSvcException
	{
		if (Env._trace) log.trace("setPlayRecPath()");

		String cliimg = Env._CliImage;
		if (cliimg != null)
		{
			// Backslashes become slashes so that Windows-style paths split on '/' further down.
			cliimg = cliimg.replace('\\','/');
		}

		if (Env._dbg) log.debug("CliImage path: " + cliimg);

		_idata._ip.getHostAddress();

		if (_playback)
		{
			if (cliimg != null)
			{
				File f = new File(cliimg);
				try { log.verbose("cliimg = " + f.getCanonicalPath()); }
				catch (Exception ex) { ex.printStackTrace(); }

				if (cliimg.endsWith(".zip"))
				{
					if (!f.isFile()) throw new CmdSvcException(f + " is not a normal file");
					if (!f.canRead()) throw new CmdSvcException("Cannot read " + f);
					_playRecPath = new ZipFile(f, ZipFile.OPEN_READ);

					if (Env._dbg) log.debug("_playRecPath set to zip file: " + _playRecPath);
				}
				else if (f.isDirectory())
				{
					_playRecPath = f;
					if (Env._dbg) log.debug("_playRecPath set to directory: " + _playRecPath);
				}
				else
				{
					throw new CmdSvcException(f + " is not a zip file & not a directory");
				}
			}
			else
			{
				// With no image path, answers are read as class resources; the String type selects
				// that branch in getResponseFromFile.
				_playRecPath = "";
				if (Env._dbg) log.debug("_playRecPath set to resource string: " + _playRecPath);
			}
		}
		else if (_record)
		{
			if (cliimg == null) throw new CmdSvcException("No CLI Image path specified");

			if (cliimg.endsWith(".zip"))
			{
				String path = null;
				String filename = null;
				// Example: 'out/img.zip' splits at the last slash into the folder 'out' and the
				// name 'img.zip'; a bare 'img.zip' is placed in the working directory.
				if (cliimg.indexOf("/") == -1) // just a filename
				{
					path = System.getProperty("user.dir");
					if (Env._dbg) log.debug("No directory path; using current directory:" + path);

					filename = cliimg;
				}
				else
				{
					path = cliimg.substring(0,cliimg.lastIndexOf("/"));
					filename = cliimg.substring(cliimg.lastIndexOf("/")+1);
				}

				File dir = new File(path);
				if (!dir.exists())
				{
					if (dir.mkdirs() == false)
						throw new CmdSvcException("Unable to create directory: " + dir);
				}

				File f = new File(dir, filename);
				if (!f.exists())
				{
					if (f.createNewFile() == false)
						throw new CmdSvcException("Unable to create zip file: " + f);
				}

				if (!f.canWrite())
					throw new CmdSvcException("Unable to write to zip file: " + f);

				// Opening a FileOutputStream truncates the file, so an existing zip is replaced,
				// not appended to. Answers are only collected in _zipEntries until
				// closePlayRecPath writes them to this stream.
				ZipOutputStream zostream = new ZipOutputStream(new FileOutputStream(f));
				zostream.setMethod(ZipOutputStream.DEFLATED);
				_playRecPath = zostream;
				_zipEntries = new LinkedHashMap();

				if (Env._dbg) log.debug("_playRecPath set to ZipOutputStream: " + f);
			}
			else
			{
				File f = new File(cliimg);
				// An existing path that is not a directory is rejected; a missing directory is
				// created together with its parents.
				if (f.exists())
				{
					if (f.isDirectory()) /* all is ok */ ;
					else { throw new CmdSvcException(f + " is not a directory"); }
				}
				else // directory does not exist, so we make one
				{
					if (f.mkdirs() == false)
						throw new CmdSvcException("Unable to create directory: " + f);
				}

				if (!f.canWrite())
					throw new CmdSvcException("Unable to write to directory: " + f);

				_playRecPath = f;
				if (Env._dbg) log.debug("Set _playRecPath to directory: " + f);
			}
		}
		else
		{
			throw new CmdSvcException("setPlayRecPath() called when not in playback/record mode");
		}

		// A hook is registered for each context built by the first constructor in playback or
		// record. The copy constructor shares the store without registering another hook.
		ShutdownHook sh = new ShutdownHook(this);
		Runtime.getRuntime().addShutdownHook(sh);
	}

    /**
    * A basic clone operation. Shares the parent's session and
    * increments its usage count.
    */
    SessionContext(int id, SessionContext parent)
    {
    	_id = id;
        _session = parent._session;

        _session._usage++; // increment by 1

        // Stack.clone is shallow: the copy holds the same op objects as the parent, but later
        // pushes and pops on either stack do not affect the other.
        _stack = (Stack)parent._stack.clone();
		_idata = parent._idata;
		// The store and the zip buffer are shared, so answers recorded through either context end
		// up in the same recording.
		_playRecPath = parent._playRecPath;
		_zipEntries = parent._zipEntries;
        log = LogWrapper.instance(this);
    }

    /**
     * Throws rather than returning null when the local stack is empty.
     */
    OpStateChange peek()
    	throws CmdSvcException
    {
		if (Env._trace) log.trace("In peek()");
    	if ((_stack == null) || (_stack.empty()))
	    	throw new CmdSvcException("SessionContext.peek() called with empty stack");

    	return (OpStateChange)_stack.peek();
    }

    /**
     * Order matters here: refresh and levelStacks bring the device to the state of the local stack
     * before the op runs, and a state-change op is pushed only after its invoke returned, so an op
     * that throws is not stacked.
     */
    Response invoke(Op op)
        throws CmdSvcException
    {
    	// A connect with a nonzero parent id is answered at once, outside the lock and without
    	// touching either stack.
    	if ((op instanceof OpConnect) && (((OpConnect)op)._parentId != 0))
		{
			// Executing sub-OpConnect, no changes to _stack
			return new Response(op);
		}
    
        synchronized(_session)
        {
			// Outside playback, an accessor runs directly on the session and skips refresh and
			// levelStacks.
			if (op instanceof OpAccessor && !_playback)
			{
				// These should not affect the session state
				return op.invoke(_session);
			}

			if (op instanceof OpConnect)
			{
				// A non-empty session stack means another context has already connected. This
				// context must itself be unconnected, and it takes the session's bottom op as the
				// base of its own stack; the usage count was already raised in the constructor.
				if (!_session._stack.empty())
				{
					if (!_stack.empty())
						throw new CmdSvcException("Connect called on connected session");

					_stack.push(_session._stack.elementAt(0));
					return new Response(op);
				}
			}
			else
			{
				refresh();      // Make sure the session is connected and at the expected prompt
				levelStacks();  // Maintains state of session
			}

			// Revert runs after leveling, so the tops of the two stacks it pops are expected to be
			// equal.
			if (op instanceof OpRevert)
			{
				return revert();
			}

			// Playback never touches the device: state changes only update the stacks, and a
			// send's answer comes from the recording and is copied to the op's output stream if it
			// has one.
			if (_playback)
			{
				if (op instanceof OpConnect)
				{
					// Each stack gets the connect only if it is empty, so a repeated playback
					// connect is not stacked twice.
					if (_session._stack.empty()) _session._stack.push(op);
					if (_stack.empty()) _stack.push(op);
					return new Response(op);
				}

				if (op instanceof OpStateChange)
				{
					popReplacedSubmode(op);
					_stack.push(op);
					_session._stack.push(op);
					return new Response(op);
				}

				if (op instanceof OpSend)
				{
					OpSend tmpOp = (OpSend)op;
					Response r = null;
					try { r = getResponseFromFile(tmpOp); }
					catch (IOException e) { log.printStackTrace(e); throw new CmdSvcException(e); }

					OutputStream ostream = tmpOp._ostream;
					if (ostream != null)
					{
						try
						{
							// Encoded with the platform default charset, matching the getBytes()
							// used when recording.
							ostream.write(r.data.getBytes());
							ostream.flush();
						}
						catch (IOException e) { log.printStackTrace(e); throw new CmdSvcException(e.toString()); }
					}

					return r;
				}

				if (Env._dbg) { log.debug("Cannot process " + op + " in playback mode"); }
				return new Response(op);
			}

            //
            // A deliver is not allowed during playback or record. If the prompt changes
            // across the deliver, the session is closed and its state-change stack is
            // re-applied.
            //
            if (op instanceof OpDeliver)
            {
            	if (_record) throw new CmdSvcException("Attempt to send a deliver() during record");
            	if (_playback) throw new CmdSvcException("Attempt to send a deliver() during playback");

				if (Env._dbg) log.debug("\n\n\n--->\n\tWe got an OpDeliver!!!\n--->\n\n\n");

				// copy the _stack
				Object[] ops = _stack.toArray();

				// get current prompt
				final String oldPrompt = _session._prompt;

				// perform the requested operation
				Response r = op.invoke(_session);

				// see of prompts match
				if (!_session._prompt.equals(oldPrompt))
				{
					// terminate the session
					// restart it and re-apply all of the ops
					// from the local stack

					if (Env._err) log.error("Prompt changed before/after a deliver, re-establishing session.");
					// Closing the session and clearing its stack discards the device state. The
					// ops copied from the local stack before the deliver are then re-invoked
					// bottom first to rebuild it, and the deliver's own response is still
					// returned.
					_session.close();
					_session._stack.clear();

					for (int i = 0; i < ops.length; i++)
					{
						OpStateChange opsc = (OpStateChange)ops[i];
						opsc._prompt = null;
						opsc.invoke(_session);
						_session._stack.push(opsc);
					}

					return r;
				}
				else // prompt same so continue
				{
					if (Env._dbg) log.debug("Prompt did not change before/after a deliver, continuing...");
					return r;
				}
            }

			if (Env._ver) log.verbose("Right before op.invoke(" + _session + ")");
			// On the normal path outside playback, the op runs on the device after leveling.
			Response r = op.invoke(_session);

			// Only sends are recorded, and only after invoke returned, so a send that throws
			// writes nothing.
			if (op instanceof OpSend && _record)
			{
				try { writeToFile(r); }
				catch (IOException e) { log.printStackTrace(e); throw new CmdSvcException(e); }
			}

			if (op instanceof OpStateChange)
			{
				// A replacing enterSubmode first drops the submode it replaces from both stacks.
				popReplacedSubmode(op);
				_stack.push(op);
				_session._stack.push(op);
			}

			return r;
		}
    }

	/**
	 * An enterSubmode that replaces the previous submode pops that submode from both stacks, in
	 * record and playback alike.
	 */
	private void popReplacedSubmode(Op op)
		throws CmdSvcException
	{
		// replace the previous submode with the new one
		if (op instanceof OpEnterSubmode && ((OpEnterSubmode)op)._replace)
		{
			// The local top must be an enterSubmode. Both pops happen before the equality check,
			// so on a mismatch the method throws with each stack already one shorter.
			OpStateChange op1 = (OpStateChange)_stack.peek();
			if (!(op1 instanceof OpEnterSubmode))
			{
				throw new CmdSvcException("enterSubmode() called with replacePrevMode  == true, without previous call to enterSubmode()");
			}
			_stack.pop();
			OpStateChange op2 = (OpStateChange)_session._stack.pop();

			if (!op1.equals(op2))
				throw new CmdSvcException("Session's Op(" + op2 + ") doesn't match SessionContext's Op(" + op1 + ") when trying to replace submodes");
			
			if (Env._dbg) log.debug("Replaced Submode: {" + op1 + "} -> {" + op + "}");
		}
	}

	/**
	 * Builds the recording folder or entry prefix from the host address plus the invoke command of
	 * each non-connect op, with spaces turned into underscores. Example: a local stack [connect,
	 * op with command 'configure terminal'] gives 'H/configure_terminal' for host address H; with
	 * only the connect it gives 'H/'.
	 */
	protected String getSubPath(OpSend op)
	{
		// ZipEntry name or directory path <ub>after</ub> initial IP addr entry
		// e.g. /<ip addr>/EXECsh_Sp/CFG_t/

		String subpath = _idata._ip.getHostAddress();
		Iterator iter = _stack.iterator();
		while (iter.hasNext())
		{
			final String slash = "/";
			// The slash is added before the connect is skipped, which is why a stack holding only
			// the connect ends in '/'.
			if (!subpath.endsWith(slash)) subpath += slash;
			OpStateChange tmpOp = (OpStateChange)iter.next();
			if (tmpOp instanceof OpConnect) continue;

			subpath += tmpOp._invokeCmd.replace(' ', '_');
		}

		return subpath;
	}
	
	protected String getFilename(OpSend op)
	{
		// Example: the command 'show version' becomes 'show_version' before Str.fsEscaped is
		// applied.
		String filename = op._cmd.replace(' ', '_'); // make cmds fs compatible
		filename = Str.fsEscaped(filename);
		return filename;
	}

	/**
	 * Reads the whole recorded answer for a send into memory from the store that _playRecPath
	 * holds. It finds the answer with getSubPath and getFilename, as writeToFile stored it, and
	 * wraps it in a Response for the op.
	 */
	protected Response getResponseFromFile(OpSend op)
		throws IOException, CmdSvcException
	{
		if (Env._trace) log.debug("getResponseFromFile('" + op._cmd + "')");

		if (!_playback)
			throw new CmdSvcException("getResponseFromFile() called when not in playback mode");
		
		ByteArrayOutputStream baostream = new ByteArrayOutputStream();

		InputStream istream = null;
		String subpath = getSubPath(op);
		String filename = getFilename(op);

		if (_playRecPath instanceof ZipFile)
		{
			// use zip
			ZipFile zf = (ZipFile)_playRecPath;
			// This key is built the same way as the one writeToFile puts into _zipEntries; a
			// missing entry throws.
			ZipEntry ze = zf.getEntry(subpath + "/" + filename);
			if (ze == null) throw new CmdSvcException("ZipEntry '" + subpath + " not found.");

			if (Env._dbg) log.debug("Retrieving ZipEntry: " + ze);

			long entryLen = ze.getSize();
			istream = zf.getInputStream(ze);
			if (istream == null)
				throw new CmdSvcException("Unable to get InputStream for ZipEntry: " + ze);

			try
			{
				byte[] buf = new byte[4096];
				int count = 0;
				// Reads exactly the entry's declared size in chunks of at most 4096 bytes; for
				// example, a 10000-byte entry is read as 4096, 4096 and 1808 bytes.
				while (count < entryLen)
				{
					int len = entryLen-count > buf.length ? buf.length : (int)(entryLen-count);
					int i = istream.read(buf, 0, len);
					count += i;
					baostream.write(buf, 0, i);
				}
				istream.close();
			}
			catch (IOException e) { log.printStackTrace(e); throw new CmdSvcException(e); }
		} // end if
		else // must not use Zip
		{
			if (_playRecPath instanceof File)
			{
				// The subpath is resolved under the recording directory, so the host address forms
				// the first folder level.
				File dir = new File((File)_playRecPath, subpath);
				File f = new File(dir, filename);
				if (!f.exists()) throw new CmdSvcException(f + " does not exist");
				if (!f.canRead()) throw new CmdSvcException("Unable to read from file: " + f);

				if (Env._dbg) log.debug("Retrieving recorded file: " + f);

				istream = null;
				try { istream = new FileInputStream(f); }
				catch (FileNotFoundException e) { log.printStackTrace(e); throw new CmdSvcException(e); }

				try
				{
					byte[] buf = new byte[4096];
					while (istream.available() > 0)
					{
						int count = istream.read(buf);
						baostream.write(buf, 0, count);
					}

					istream.close();
				}
				catch (IOException e) { log.printStackTrace(e); throw new CmdSvcException(e); }
			}
			else if (_playRecPath instanceof String)
			{
				String path = ((String)_playRecPath) + "/" + subpath + "/" + filename;

				istream = getClass().getResourceAsStream(path);
				if (istream == null)
					throw new CmdSvcException("Unable to get resource for " + path);

				if (Env._dbg) log.debug("Retrieving recorded file as resource stream: " + path);

				try
				{
					byte[] buf = new byte[4096];
					// Reads until end of stream, because a resource stream's length is not known
					// in advance.
					while (true)
					{
						int count = istream.read(buf);
						if (count < 0) break;
						baostream.write(buf, 0, count);
					}

					istream.close();
				}
				catch (IOException e) { log.printStackTrace(e); throw new CmdSvcException(e); }
			}
			else
			{
				throw new CmdSvcException("In playback mode _playRecPath is class: " + _playRecPath.getClass().getName());
			}
		}

		if (Env._ver) { log.verbose("----- output from getResponseFromFile( '" + subpath + "' -----"); }
		if (Env._ver) { log.verbose(baostream.toString()); }
		if (Env._ver) { log.verbose("--------------------------------------------------"); }

		// Decoded with the platform default charset, the same one getBytes() used when recording.
		return new Response(baostream.toString(), op);
	}

    /**
     * Stores a send's answer under the subpath and filename that getResponseFromFile reads. For a
     * zip, the bytes only go into _zipEntries and reach disk when closePlayRecPath runs. For a
     * directory, the file is created if needed and rewritten each time.
     */
    protected void writeToFile(Response r)
        throws IOException, CmdSvcException
    {
		if (Env._trace) log.trace("writeToFile()");

    	if (_record)
    	{
			String subpath = getSubPath((OpSend)r._op);
			String filename = getFilename((OpSend)r._op);

			if (_playRecPath == null)
			{
				throw new CmdSvcException("_playRecPath == null");
			}

			if (_playRecPath instanceof ZipOutputStream) // use zip
			{
				_zipEntries.put(subpath + "/" + filename, r.data.getBytes());
			}
			else if (_playRecPath instanceof File) // must not use Zip
			{
				File dir = new File((File)_playRecPath, subpath);
				if (!dir.exists())
				{
					if (dir.mkdirs() == false)
						throw new CmdSvcException("Unable to make directory:" + dir);
				}

				File f = new File(dir, filename);
				if (!f.exists())
				{
					if (f.createNewFile() == false)
						throw new CmdSvcException("Unable to create file: " + f);
				}

				if (!f.canWrite())
					throw new CmdSvcException("Unable to write to file: " + f);

				if (Env._dbg) log.debug("Writing to file: " + f);

				// close runs in finally, so the file is released even if the write throws.
				OutputStream ostream = new BufferedOutputStream(new FileOutputStream(f));
				try { ostream.write(r.data.getBytes()); }
				finally { ostream.close(); }
			}
			else
			{
				throw new CmdSvcException("In record mode _playRecPath is class: " + _playRecPath.getClass().getName());
			}
		}
		else
		{
			throw new CmdSvcException("writeToFile() called when not in record mode");
		}
    }

	/**
	 * Releases the store and sets _playRecPath to null. In record-zip mode, this is where the
	 * answers are actually written: each buffered entry, in the order its key was first recorded,
	 * gets its size, time and CRC-32 set before its bytes are written.
	 */
	synchronized void closePlayRecPath()
		throws CmdSvcException
	{
		if (Env._trace) log.trace("closePlayRecPath()");
		if (_playback)
		{
			// nothing to do for simple case (File or String)
			// close zip
			if (_playRecPath instanceof ZipFile)
			{
				try { ((ZipFile)_playRecPath).close(); }
				catch (IOException e) { log.printStackTrace(e); throw new CmdSvcException(e); }
			}
			else if (_playRecPath instanceof File) { /* nothing to do */ }
		}
		else if (_record)
		{
			if (_playRecPath instanceof ZipOutputStream)
			{
				if (Env._dbg) log.debug("Closing ZipOutputStream");
				ZipOutputStream zostream = (ZipOutputStream)_playRecPath;
				// close() writes the zip directory and closes the underlying file stream.
				try
				{
					for (Iterator it = _zipEntries.entrySet().iterator(); it.hasNext(); )
					{
						Map.Entry entry = (Map.Entry)it.next();
						ZipEntry ze = new ZipEntry((String)entry.getKey());
						if (Env._dbg) log.debug("Writing to ZipEntry: " + ze);
						byte[] data = (byte[])entry.getValue();
						CRC32 crc = new CRC32();
						crc.update(data);

						ze.setSize(data.length);
						ze.setTime(System.currentTimeMillis());
						ze.setCrc(crc.getValue());
						zostream.putNextEntry(ze);
						zostream.write(data, 0, data.length);
						zostream.closeEntry();
					}
					zostream.close();
				}
				catch (ZipException z)
				{
					// ZipOutputStream refuses to close with no entries, which happens when a
					// recording session sent nothing. That case is ignored, and any other zip
					// error is rethrown.
					if (z.getMessage().indexOf("must have at least one entry") == -1)
					{
						log.printStackTrace(z);
						throw new CmdSvcException(z);
					}
				}
				catch (IOException e) { log.printStackTrace(e); throw new CmdSvcException(e); }
			}
			else if (_playRecPath instanceof File) { /* nothing to do */ }
		}
		else { throw new CmdSvcException("closePlayRecPath() called; not playback/record mode"); }

		// The revert shown here calls this only when the session's usage count drops below one.
		_playRecPath = null;
	}

	/**
	 * Pops the top op from both stacks, which must be equal, and undoes it. Reverting a connect
	 * acts as a close: it lowers the usage count, requires both stacks to be empty afterwards, and
	 * for the last user closes the store and, outside playback, reverts the connect on the
	 * session.
	 */
	protected Response revert()
	throws CmdSvcException
	{
		if (Env._trace) log.trace("<SessionContext:" + _id + ">In revert()");

		if (_stack.empty() || _session._stack.empty())
			throw new CmdSvcException("revert() called with empty stack");

		OpStateChange sOp = (OpStateChange)_session._stack.pop();
		OpStateChange lOp = (OpStateChange)_stack.pop();
		if (!sOp.equals(lOp)) throw new CmdSvcException("OpStateChange mismatch in revert()");

		if (sOp instanceof OpConnect)
		{
			_session._usage--;

			if (_stack.empty() && _session._stack.empty())
			{
				if (_session._usage < 1)
				{
					// In playback or record, the last user closes the zip or stream; in record it
					// also disconnects the device, which playback never connected.
					if (_playback || _record) closePlayRecPath();
					if (!_playback)
					{
						return sOp.revert(_session);
					}
				}
				else // _session._usage > 0, we leave the connected stack
				{
					// Other contexts still share the connection, so the connect goes back as the
					// base of the session stack for them.
					_session._stack.push(sOp);
				}

				return new Response(sOp);
			} // end if -- stacks are empty
			else { throw new CmdSvcException("close() called without an empty stack"); }
		} // end if -- close operation

		Response r;

		if (_playback) r = new Response(sOp);
		else r = sOp.revert(_session);

		// After a revert the device must be at the prompt of the op now on top of the local stack.
		// Playback has no device and no prompt to check.
		OpStateChange op = (OpStateChange)_stack.peek();
        if (!_playback) verifyPrompt(op);

		if (Env._dbg) log.debug("<SessionContext:" + _id + ">revert() returning successfully");

		return r;
	} // end revert()

    /**
     * Throws unless the op stored a prompt and that prompt equals the session's current prompt
     * exactly. It is used after reverts and re-invokes to confirm the device ended where the stack
     * says.
     */
    protected void verifyPrompt(OpStateChange op)
        throws CmdSvcException
    {
        if (op._prompt == null)
            throw new CmdSvcException("Null prompt for "+op.getClass().getName());

        if (!_session._prompt.equals(op._prompt))
        {
            String msg = "OpStateChange prompt mismatch:\n" +
                "\texpected == '" + op._prompt + "'\n" +
                "\tactual   == '" + _session._prompt + "'";

            throw new CmdSvcException(msg);
        }
    }

    /**
     * Outside playback, checks that the session is connected and reconnects if not; connected()
     * gets true when any op on the session stack is a blade-session entry. The prompt is read
     * before that check, and if it differs afterwards the session is closed and reconnected as
     * well.
     */
    protected void refresh()
        throws CmdSvcException
    {
        if (Env._trace) log.trace("<SessionContext:" + _id + ">In refresh()");

		if (_playback) return;

        String expectedPrompt = _session._prompt;

        // Case 1: Session prompt has changed
        // Case 2: The return data at the prompt has changed
        // Here we only deal with case 1.. All other cases can not be detected in the general case.

        Object[] ops = _session._stack.toArray();
        boolean isBlade = false;
        boolean connected = false;

		// Check to see if command set is within the boundaries of an Blade Access command
        for(int i=0; i<ops.length; i++)
        {
			if(ops[i] instanceof OpEnterBladeSession)
			{
				isBlade = true;
				break;
			}
        }

        // Depending on context, run appropriate connected() check
        if(isBlade)
			connected = _session.connected(true);
		else
            connected = _session.connected();


        if (!connected) reconnect();
        if (!expectedPrompt.equals(_session._prompt))
        {
            if (Env._dbg) log.error("expected prompt '" + expectedPrompt + "' and actual prompt '" + _session._prompt + "' do not match, reconnecting");
            _session.close();
            reconnect();
        }
    }

    /**
     * Re-invokes session-stack ops from the bottom up to and including the first connect, then
     * replaces the session stack with just those ops. Example: [connect, A, B] becomes [connect],
     * and levelStacks, which invoke runs next, re-applies A and B from the local stack.
     */
    protected void reconnect()
        throws CmdSvcException
    {
        if (Env._trace) log.trace("SessionContext.reconnect()");
        if (Env._dbg) log.debug("<SessionContext:" + _id + ">Refreshing device connection state");

        _session._setTermSucceeded=false;
        Iterator iter = _session._stack.iterator(); // OpStateChange stack
        OpStateChange op = null;
        boolean loop = true;

        if (Env._dbg) log.debug("<SessionContext:" + _id + ">Trying to reconnect the session");

        // re-apply all the soft-states
        Stack stack = new Stack();
        while(iter.hasNext() && loop)
        {
            op = (OpStateChange)iter.next();
            op.invoke(_session);
            stack.push(op);
            if (op instanceof OpConnect) loop = false;
        }

        _session._stack = stack;
        verifyPrompt(op); // do not catch, caller should
        return;
    }

	/**
	 * Makes both stacks the same length. This is called before each send
	 * to insure that the stacks are in sync. It finds the last index at
	 * which the session stack and the local stack match, reverts the
	 * session stack down to that index and then re-applies the remaining
	 * ops from the local stack.
	 */
    void levelStacks()
        throws CmdSvcException
    {
        if (Env._trace) log.trace("<SessionContext:" + _id + ">In levelStacks()");

        Stack sstack = _session._stack;
        OpStateChange sOp = null;
        OpStateChange lOp = null;

		if (Env._ver)
		{
			Object[] o = sstack.toArray();
			log.verbose("Session Stack:");
			for (int i = 0; i < o.length; i++) { log.verbose("\t"+((OpStateChange)o[i]).toString()); }

			o = _stack.toArray();
			log.verbose("Local Stack:");
			for (int i = 0; i < o.length; i++) { log.verbose("\t"+((OpStateChange)o[i]).toString()); }
		}

        if (sstack == null || sstack.size() < 1)
            throw new CmdSvcException("Unable to level stacks: Session stack is empty.");

        if (_stack == null || _stack.size() < 1)
            throw new CmdSvcException("Unable to level stacks: local stack is empty.");

        int ssize = sstack.size();
        if (Env._dbg) log.debug("<SessionContext:" + _id + ">_session._stack.size() == " + ssize);

        int lsize = _stack.size();
        if (Env._dbg) log.debug("<SessionContext:" + _id + ">(local)_stack.size() == " + lsize);

		int max = (ssize > lsize ? lsize : ssize);
		int i = 0;
		int idx = 0;

		if (Env._ver) log.verbose("BEFORE for() loop");
		// Example: with session [C, A, B] and local [C, A, D], positions 0 and 1 match, so idx
		// ends at 1. The next loop pops and reverts B, and the last loop invokes D, giving [C, A,
		// D]. Because idx starts at 0, the bottom entry is kept even when nothing matches.
		while (i < max)
		{
			sOp = (OpStateChange)sstack.elementAt(i);
			lOp = (OpStateChange)_stack.elementAt(i);

			if (sOp.equals(lOp))
			{
				if (Env._ver) log.verbose("We found equal OpStateChange objects at i == " + i + " (" + sOp + ")");
				idx = i;
				++i;
			}
			else
			{
				if (Env._ver) log.verbose("the OpStateChange objects at idx == " + i + " are not equal:\nSession: " + sOp + ", Local: " + lOp);
				break;
			}
		}
		if (Env._ver) log.verbose("After for() loop");

        if (Env._dbg) log.debug("<SessionContext:" + _id + ">leveling stacks to index == " + idx);

        // Outside playback, each pop is undone on the device and the prompt must then match the
        // new session top; in playback only the stacks change.
        while (sstack.size() > (idx+1) )
        {
            if (Env._ver) log.verbose("<SessionContext:" + _id + ">sstack.pop() until element: " + (idx+1));
            sOp = (OpStateChange)sstack.pop();
            if (!_playback)
            {
                sOp.revert(_session);
                verifyPrompt((OpStateChange)sstack.peek());
            }
        } // end while loop

        while (sstack.size() < _stack.size())
        {
            // The pre-increment moves to the first local op beyond the kept prefix. The op is
            // invoked and its prompt checked before it is pushed, so an op that throws is not
            // added.
            lOp = (OpStateChange)_stack.elementAt(++idx);

            if (!_playback)
            {
                lOp.invoke(_session);
                verifyPrompt(lOp);
            }

			sstack.push(lOp);
        }

        if (Env._dbg) log.debug("Exiting levelStacks()");
    } // end levelStacks()

} // end SessionContext Class
