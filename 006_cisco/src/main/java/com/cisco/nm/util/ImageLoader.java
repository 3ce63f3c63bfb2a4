package com.cisco.nm.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.EOFException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads images from URLs using the default java.awt.Toolkit instance
 * 
 */
public class ImageLoader
{
  private static Toolkit _Tk = Toolkit.getDefaultToolkit();
  private static byte[] _Buf = new byte[16384];
  /**
   * Synchronized because every call reuses the static _Buf. The buffer only grows, doubling when
   * full, and is never shrunk.
   */
  private static synchronized Image loadImage(InputStream inp)
      throws Exception
  {
	int dst = 0;
	// Reading stops at end of stream.
	while (true)
	{
	  while (dst >= _Buf.length)
	  {
		if (UtilEnv.debug)
		{
		  Log.println("increasing buffer size to " + (_Buf.length * 2));
		}
		byte[] nbuf = new byte[_Buf.length * 2];
		System.arraycopy(_Buf, 0, nbuf, 0, _Buf.length);
		_Buf = nbuf;
	  }
	  try
	  {
		int n = inp.read(_Buf, dst, _Buf.length - dst);
		if (n < 0)
		{
		  break;
		}
		dst += n;
	  } catch (EOFException ex)
	  {
		break;
	  }
	}
	// Copies exactly dst bytes, so bytes left over from an earlier, larger image never reach
	// createImage.
	byte[] imageBytes = new byte[dst];
	System.arraycopy(_Buf, 0, imageBytes, 0, dst);
	return _Tk.createImage(imageBytes);
  }
  
  /**
   * Loads the image from the specified url type
   * @param url the url of the desired image
   */
  public static Image loadImage(URL url)
  {
	if (UtilEnv.verbose)
	{
	  Log.println("loadImage " + url);
	}
	try
	{
	  InputStream inp = url.openStream();
	  try
	  {
		return loadImage(inp);
	  } finally
	  {
		inp.close();
	  }
	} catch (Exception ex)
	{
	  Log.println("while loading url = " + url);
	  ex.printStackTrace();
	}
	return null;
  }
}
