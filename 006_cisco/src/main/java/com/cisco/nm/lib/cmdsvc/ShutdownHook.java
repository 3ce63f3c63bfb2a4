package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

 /**
  * A shutdown hook which will close the open playback and record file
  * of a given session on JVM exit.
  */
class ShutdownHook extends Thread {
	
   SessionContext _context;

   LogWrapper log;

   /**
    * Creates new ShutdownHook.  The ShutdownHook closes record and playback
    * files if not closed properly by program.
    * @param context SessionContext of instantiating session
    */
   ShutdownHook(SessionContext context)
   {
      _context = context;
      log = LogWrapper.instance(this);
   }

   /**
    * Called by JVM at shutdown time to close up files nicely.
    */
   public void run()
   {
      // A failed close is only logged, so shutdown carries on without an exception escaping this
      // hook thread.
      try {
				 _context.closePlayRecPath();
      }
      catch (CmdSvcException e)
      {
         log.printStackTrace(e);
      }
   }

 }
